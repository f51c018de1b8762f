package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Esta classe permite definir uma tarefa capaz de buscar dados de entidades cadastradas no Metadado através de critérios especificados.
 * Os parâmetros da busca são usados para fornecer mais informações sobre os campos que serão obtidos do banco de dados. Estes parâmetros
 * podem ser valores fixos, variáveis de dados da tarefa atual (definidos através dos próprios campos de entrada da tarefa) ou o valor de
 * um campo de entrada de outra tarefa predecessora. 
 * </p>
 * <p>
 * Os campos de saída da tarefa são definidos através dos campos de saída de uma das tarefas de entrada desta classe. 
 * </p>
 * <p>
 * <b>Esta classe não é mais suportada pelo sistema! É apenas mantida para fins de compatibilidade com projetos já criados.</b>
 * </p>
 * 
 */
@ClassId("OldElementDataInput")
@Deprecated
@NodeSpecification(children = {
	@Child(classId = "ElementInputField", editable = true), 
	@Child(classId = "BasicField", editable = false),
	@Child(classId = "ElementSearchFieldPair", editable = true)
})
public class OldElementDataInput extends ElementDataSearch {
	
	/**
	 * Cria uma instância de <code>OldElementDataInput</code>.
	 */
	public OldElementDataInput() {
		// Adds no behaviour to ElementDataSearch. It exists so projects saved under this class id
		// still load, accepting editable ElementInputField and ElementSearchFieldPair children and
		// non-editable BasicField children.
		super();
	}
	
}
