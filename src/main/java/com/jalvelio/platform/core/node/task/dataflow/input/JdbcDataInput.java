package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

/**
 * <p>
 * Classe que fornece os recursos necessários para a definição de tarefas do tipo
 * {@link JdbcDataRead JdbcDataRead} e {@link JdbcDataSearch JdbcDataSearch}.
 * </p>
 * 
 */
public abstract class JdbcDataInput extends DataInput {

	/**
	 * Identificador da propriedade da conexão {@link JdbcConnection JDBC} de origem de dados.
	 */
	public static final String PROP_JDBC_CONNECTION_ID = "jdbcConnectionId";

	/**
	 * Identificador da propriedade da consulta SQL usada na busca da tarefa.
	 */
	public static final String PROP_SQL_QUERY = "sqlQuery";

	/**
	 * Identificador da conexão JDBC de origem de dados.
	 */
	private String jdbcConnectionId;

	/**
	 * Consulta SQL usada na busca da tarefa.
	 */
	private String sqlQuery;

	/**
	 * Instância em cache da conexão JDBC ({@link JdbcConnection JdbcConnection}) de origem de dados.
	 */
	private JdbcConnection cachedJdbcConnection;

	/**
	 * Cria uma instância de <code>JdbcDataInput</code>.
	 */
	public JdbcDataInput() {
		super();
	}

	/**
	 * Cria uma instância de <code>JdbcDataInput</code> a partir de uma outra versão da mesma classe.
	 * 
	 * @param oldJdbcDataInput
	 *            Instância usada para criar esta instância.
	 */
	public JdbcDataInput(OldJdbcDataInput oldJdbcDataInput) {
		this();
		setId(oldJdbcDataInput.getId());
		// The old task's input fields are added to whatever this instance already holds.
		getInputFields().addAll(oldJdbcDataInput.getInputFields());

		// Only writable, enabled properties are copied; read-only or disabled ones keep this
		// instance's defaults. Each copied id must also exist among this task's properties.
		for (Property oldProperty : oldJdbcDataInput.getProperties()) {
			if (!oldProperty.isReadOnly() && oldProperty.isEnabled()) {
				getProperties().getById(oldProperty.getId()).setValue(oldProperty.getValue());
			}
		}
	}

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_JDBC_CONNECTION_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return jdbcConnectionId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				jdbcConnectionId = (String) newValue;
				// Dropping the cached connection makes the next getJdbcConnection look up the new
				// id instead of returning the previous connection.
				cachedJdbcConnection = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				// Resolved through getJdbcConnection, so the reference uses the optimized cache
				// when it is active.
				return getJdbcConnection();
			}

		};

		prop.setName("Conexão com Banco de Dados para leitura");
		getProperties().add(prop);

		prop = new Property(PROP_SQL_QUERY, PropertyType.TEXT, "") {

			@Override
			protected Object doGetValue() {
				return sqlQuery;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sqlQuery = (String) newValue;
			}

		};

		prop.setName("Query SQL");
		getProperties().add(prop);
	}

	@Override
	protected void initOptimized() {
		// Starts optimized mode with no connection cached, so one resolved earlier under another
		// id is not reused.
		cachedJdbcConnection = null;

		super.initOptimized();
	}

	/**
	 * Retorna a conexão JDBC de origem de dados.
	 * 
	 * @return A conexão JDBC de origem de dados.
	 */
	public JdbcConnection getJdbcConnection() {
		// In optimized mode the lookup runs once and is reused until the id changes or
		// initOptimized runs again. An unknown id gives null, which is not cached, so the lookup
		// is retried.
		if (isOptimized()) {
			if (cachedJdbcConnection == null) {
				Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
				cachedJdbcConnection = connections.getJdbcConnections().getById(jdbcConnectionId);
			}

			return cachedJdbcConnection;
		} else {
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			return connections.getJdbcConnections().getById(jdbcConnectionId);
		}
	}

	/**
	 * Retorna o SQL query ou procedure de consulta definida para extrair os dados do banco de dados de origem.
	 * 
	 * @return O SQL query ou procedure de consulta definida para extrair os dados do banco de dados de origem.
	 */
	public String getSqlQuery() {
		return sqlQuery;
	}

	/**
	 * Método de fábrica. Cria e fornece um novo campo de entrada JDBC ({@link InputField InputField}).
	 * 
	 * @param name
	 *            Nome do campo de entrada.
	 * @param columnTypeName
	 *            Nome do tipo do campo usado no banco de dados.
	 * @param fieldType
	 *            Tipo do campo de entrada.
	 * @return O campo de entrada criado.
	 */
	public JdbcInputField getNewInputField(String name, String columnTypeName, FieldType fieldType) {
		// The new field is only built here; it is not added to this task's input fields.
		JdbcInputField inputField = new JdbcInputField();
		inputField.setName(name);
		inputField.setColumnTypeName(columnTypeName);
		inputField.setFieldType(fieldType);
		return inputField;
	}

	/**
	 * Define a conexão JDBC de origem de dados.
	 * 
	 * @param jdbcConnection
	 *            Nova conexão JDBC de origem de dados.
	 */
	public void setJdbcConnection(JdbcConnection jdbcConnection) {
		// Goes through the property so the cache is reset. jdbcConnection must not be null.
		setJdbcConnectionId(jdbcConnection.getId());
	}
	
	/**
	 * Retorna o identificador da conexão JDBC.
	 * @return Identificador da conexão JDBC.
	 */
	protected String getJdbcConnectionId() {
		return jdbcConnectionId;
	}

	/**
	 * Define o identificador da conexão JDBC.
	 * @param jdbcConnectionId Novo identificador da conexão JDBC.
	 */
	protected void setJdbcConnectionId(String jdbcConnectionId) {
		// Written through the property, not the field, so doSetValue also clears the cached
		// connection.
		getProperties().getById(PROP_JDBC_CONNECTION_ID).setValue(jdbcConnectionId);
	}

	/**
	 * Define o SQL query usado na busca dos dados extraídos do banco de dados de origem.
	 * 
	 * @param sqlQuery
	 *            SQL query usado na busca dos dados extraídos do banco de dados de origem.
	 */
	public void setSqlQuery(String sqlQuery) {
		getProperties().getById(PROP_SQL_QUERY).setValue(sqlQuery);
	}

	@SuppressWarnings("rawtypes")
	public List getPossiblePropertyValues(String propertyId) {
		// propertyId must not be null. The connection property offers every JDBC connection of the
		// global Connections node.
		if (propertyId.equals(PROP_JDBC_CONNECTION_ID)) {
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			return connections.getJdbcConnections();
		}

		return super.getPossiblePropertyValues(propertyId);
	}

}
