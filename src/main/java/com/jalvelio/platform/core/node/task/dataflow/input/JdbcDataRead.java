package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Esta classe permite definir uma tarefa capaz de ler e extrair dados do banco de dados através de uma conexão JDBC ({@link JdbcConnection JdbcConnection}),
 * através de uma consulta SQL ou procedure especificada.
 * </p>
 * <p>
 * Os campos de entrada dos dados na tarefa são usados apenas para fornecer mais informações sobre os campos que serão obtidos do banco de dados, e não se 
 * dispõe a serem usados para obtenção de qualquer dado externo que possa servir de base para a obtenção dos parâmetros do comando SQL (como ocorre na classe
 * {@link JdbcDataSearch JdbcDataSearch}).
 * </p>
 * 
 */
@ClassId("JdbcDataRead")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcDataRead_16x16.png", 
	children = @Child(classId = "JdbcInputField", editable = false))
public class JdbcDataRead extends JdbcDataInput {

	/**
	 * Cria uma instância de <code>JdbcDataRead</code>.
	 */
	public JdbcDataRead() {
		super();
	}
	
	/**
	 * Cria uma instância de <code>JdbcDataRead</code> a partir de uma versão não mais suportada deste objeto.
	 * 
	 * @param oldJdbcDataInput
	 *            Instância usada para criar esta instância.
	 */
	public JdbcDataRead(OldJdbcDataInput oldJdbcDataInput) {
		// Converts a task saved as OldJdbcDataInput, copying its id, input fields and writable
		// enabled properties.
		super(oldJdbcDataInput);
	}
	
	@Override
	public int getMaxInputSteps() {
		// No preceding steps are accepted. This task's input fields only describe the columns the
		// query returns, and nothing upstream feeds query parameters, unlike JdbcDataSearch.
		return 0;
	}

}
