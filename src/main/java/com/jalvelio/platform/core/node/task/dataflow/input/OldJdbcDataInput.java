package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Esta classe permite definir uma tarefa capaz de buscar dados do banco de dados através de uma conexão JDBC ({@link JdbcConnection JdbcConnection}),
 * através de uma consulta SQL ou procedure especificada.
 * </p>
 * <p>
 * Os campos de entrada dos dados da tarefa são usados para definir os parâmetros usados no comando SQL. Estes parâmetros são definidos entre duas chaves
 * no formato <code>{{X}}</code>, em que X é o nome de um dos campos de entrada da tarefa. Quando a tarefa é executada, este valor é substituído pelo valor
 * da variável de dados que representa este campo de entrada.
 * </p>
 * <p>
 * <b>Esta classe não é mais suportada pelo sistema! É apenas mantida para fins de compatibilidade com projetos já criados.</b>
 * </p>
 * 
 */
@ClassId("OldJdbcDataInput")
@Deprecated
@NodeSpecification(
		children = @Child(classId = "JdbcInputField", editable = false))
public class OldJdbcDataInput extends JdbcDataSearch {

	/**
	 * Cria uma instância de <code>OldJdbcDataInput</code>.
	 */
	public OldJdbcDataInput() {
		// Adds no behaviour to JdbcDataSearch. It exists so projects saved under this class id
		// still load, and JdbcDataRead and JdbcDataSearch each have a constructor that converts
		// it.
		super();
	}
	
}
