package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Esta classe permite definir uma tarefa capaz de buscar dados do banco de dados através de uma conexão JDBC ({@link JdbcConnection JdbcConnection}),
 * através de uma consulta SQL ou procedure especificada.
 * </p>
 * <p>
 * Os campos de entrada dos dados da tarefa são usados para definir os parâmetros usados no comando SQL. Estes parâmetros são definidos entre duas chaves
 * no formato <code>{{X}}</code>, em que X é o nome de um dos campos de entrada da tarefa. Quando a tarefa é executada, este valor, entre aspas simples
 * ou não, é passado como parâmetro do comando SQL com o valor da variável de dados que representa este campo de entrada.
 * </p>
 * 
 */
@ClassId("JdbcDataSearch")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcDataSearch_16x16.png", 
	children = @Child(classId = "JdbcInputField", editable = false))
public class JdbcDataSearch extends JdbcDataInput {

	/**
	 * Lista de parâmetros do comando SQL.
	 */
	private List<String> cachedSqlQueryParameters;

	/**
	 * Cria uma instância de <code>JdbcDataSearch</code>.
	 */
	public JdbcDataSearch() {
		super();
	}

	/**
	 * Cria uma instância de <code>JdbcDataSearch</code> a partir de uma versão não mais suportada deste objeto.
	 * 
	 * @param oldJdbcDataInput
	 *            Instância usada para criar esta instância.
	 */
	public JdbcDataSearch(OldJdbcDataInput oldJdbcDataInput) {
		super(oldJdbcDataInput);
	}

	@Override
	public int getMinInputSteps() {
		// At least one preceding step is required, because validate matches every query parameter
		// against the fields of the preceding steps.
		return 1;
	}

	@Override
	protected void initOptimized() {
		// Cleared so optimized mode parses the current query once more.
		cachedSqlQueryParameters = null;

		super.initOptimized();
	}

	/**
	 * Retorna a lista dos parâmetros do SQL query ou procedure de consulta.
	 * 
	 * @return A lista dos parâmetros do SQL query ou procedure de consulta.
	 */
	public List<String> getSqlQueryParameters() {
		// In optimized mode the list is parsed once and shared by every caller until initOptimized
		// runs. A later setSqlQuery does not reset it.
		if (isOptimized()) {
			if (cachedSqlQueryParameters == null) {
				cachedSqlQueryParameters = doGetSqlQueryParameters();
			}

			return cachedSqlQueryParameters;
		} else {
			return doGetSqlQueryParameters();
		}
	}

	/**
	 * Retorna a lista dos parâmetros do SQL query ou procedure de consulta.
	 * 
	 * @return A lista dos parâmetros do SQL query ou procedure de consulta.
	 */
	private List<String> doGetSqlQueryParameters() {
		List<String> sqlQueryParameters = new ArrayList<String>();

		// Reluctant match: "a = {{x}} AND b = {{y}}" gives ["x", "y"], not one name spanning both.
		// Names keep their order and case, duplicates are kept, and "{{}}" gives an empty name.
		Pattern p = Pattern.compile("\\{\\{(.*?)\\}\\}");
		Matcher m = p.matcher(getSqlQuery());

		while (m.find()) {
			String param = m.group(1);
			sqlQueryParameters.add(param);
		}

		return sqlQueryParameters;
	}
	
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		
		List<String> sqlQueryParameters = getSqlQueryParameters();
		// A search query with no {{X}} placeholder is rejected.
		if (sqlQueryParameters.isEmpty()) {
			throw new InvalidNodeException(this, 
					CoreBundle.getString("JdbcDataSearch.MESSAGE_VALIDATE_AT_LEAST_ONE_PARAM_MUST_BE_ADDED"));
		}
		
		for (String sqlQueryParameter : sqlQueryParameters) {
			boolean found = false;
			
			for (Field f : getPreviousStepFields()) {
				// Names compare case-insensitively, so {{id}} matches a field named ID. The first
				// unmatched parameter raises the error.
				if (f.getName().equalsIgnoreCase(sqlQueryParameter)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				throw new InvalidNodeException(this,
					CoreBundle.getString("JdbcDataSearch.MESSAGE_VALIDATE_MISSING_PARAMETER", sqlQueryParameter));
			}
		}
	}

}
