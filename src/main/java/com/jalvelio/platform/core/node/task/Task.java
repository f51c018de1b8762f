package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.SearchableNode;

/**
 * Tarefa.
 * Uma tarefa pode ser classificada como exclusiva ou não exclusiva.
 * 
 */
public interface Task extends SearchableNode {

	/**
	 * Informa se a tarefa não permite execução junto com outras tarefas.
	 * 
	 * @return true se a tarefa não pode executar junto com outras tarefas,
	 * false, caso contrário.
	 */
    boolean isExclusive();
}
