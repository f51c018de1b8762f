package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.ElementUtil;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcException;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedSummaryException;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "JdbcStorage", type = "Manager")
public final class JdbcStorageManager extends StorageManager<JdbcStorage> implements Manager<JdbcStorage> {

	private static final Logger logger = Logger.getLogger(JdbcStorageManager.class.getName());
	
	//Controle do estado interno do manager.
	private JdbcStorageProvider provider;
	private Connection connection = null;
	private Statement statement = null;
	private ResultSet resultSet = null;
	private SaveElementStatements saveElementStatements = null;
	private UpdateElementStatement batchUpdateStatement = null;
	private DeleteElementStatement batchDeleteStatement;
	private AddToViewStatement batchAddToViewStatement;
	private int commitRowCount = 0;
	private int maxCommitRowCount;
	private static final String KEY_MAX_COMMIT_ROW_COUNT = "runtime.storage.jdbcMaxCommitRowCount";
	private static final int DETAULT_MAX_COMMIT_ROW_COUNT = 500;
	private JdbcConnectionManager jdbcConnectionManager = null;
	private JdbcStorageState state = null;
	private DataSetRegister dataSetRegister;
	
	/**
	 * Controle dos DataSets gerado para liberar os recursos de banco de dados usados
	 * por eles ao fechar o manager. -
	 */
	private static class DataSetRegister {
		private JdbcStorageDataSetListener dataSetListener;
		private List<JdbcStorageElementDataSet> dataSets = new ArrayList<>();
				
		public DataSetRegister() {
			//Listener implementado usado para remover o DataSet da lista quando ele for fechado.
			dataSetListener = new JdbcStorageDataSetListener() {
				@Override
				public void closed(JdbcStorageElementDataSet dataSet) {
					dataSets.remove(dataSet);
				}
			};
		}
		
		public void register(JdbcStorageElementDataSet dataSet) {
			dataSet.addListener(dataSetListener);
			dataSets.add(dataSet);
		}
		
		public void close() {
			// The listener is removed before close() so the dataset's closed callback does not
			// remove it from this list while the list is being iterated. If the order were
			// reversed, iterating would throw a ConcurrentModificationException.
			for(JdbcStorageElementDataSet dataSet: dataSets) {
				dataSet.removeListener(dataSetListener);
				dataSet.close();
			}
		}
	}
		
	/**
	 * Gerencia os comandos PreparedStatement para salvar os elementos. -
	 */
	private class SaveElementStatements {
		private ArrayList<Element> initializedElements = new ArrayList<>();
		private HashMap<Element, PreparedStatement> insertAutoPkStatements = new HashMap<>();
		private HashMap<Element, PreparedStatement> updateStatements = new HashMap<>();
		private HashMap<Element, PreparedStatement> obtainIdStatements  = new HashMap<>();
		private HashMap<Element, PreparedStatement>hasIdStatements = new HashMap<>();
		
		public SaveElementStatements() {
			
		}
		
		/**
		 * Informa se os statements foram inicializados para um elemento. -
		 * @param element Elemento. - 
		 * @return Flag que indica se os statements foram inicializados. - 
		 */
		public synchronized boolean isInitialized(Element element) {
			return initializedElements.contains(element);
		}
		
		/**
		 * Inicializa os statements para gravação dos dados dos elementos. - 
		 * @param referenceElementData Dados do elemento para o qual serão 
		 * 	inicializadas as statements. - 
		 */
		public synchronized void initStatements(ElementData referenceElementData) {
			String sql = null;
			PreparedStatement prepStmt = null;
			int i;
			JdbcElementTable table;
			
			try {
				//Obtém dados para recuperação da tabela.
				table = getState().getElementTables().getById(
					referenceElementData.getElement().getId());
				
				// The first ElementData seen for an element fixes the column list of all four
				// cached statements. Every later row of that element must expose the same
				// persisted fields in the same order, or the parameters will land in the wrong
				// columns.
				ListMap<ElementField> persistedFields = 
					new ArrayListMap<>(referenceElementData.getAvailableFields(Element.FieldScope.PERSISTED));
				if (referenceElementData.getElement().getModificationDateField() != null)
					persistedFields.remove(referenceElementData.getElement().getModificationDateField());  //Garante que a data de modificação não será utilizada nos comandos de gravação.
				List<ElementField> persistedKeyFields = new ArrayList<>();
				List<ElementField> persistedNonKeyFields = new ArrayList<>();
				for(ElementField field: persistedFields) {
					if (field.isKey())
						persistedKeyFields.add(field);
					else
						persistedNonKeyFields.add(field);
				}
				
				ListMap<ElementField> insertFields = new ArrayListMap<>(persistedFields);
				for(ElementField field: referenceElementData.getElement().getFields(Element.FieldScope.PERSISTED)) {
					// Only fields missing from the reference data are added, so a field is never
					// bound twice. A field the row already carries keeps its per-row value instead
					// of the default.
					if (field.getParsedDefaultValue() != null && !persistedFields.containsId(field.getId()))
						insertFields.add(field);
				}
				
				ListMap<JdbcColumn> insertColumns = table.getColumnsForFields(insertFields);
				ListMap<JdbcColumn> persistedKeyColumns = table.getColumnsForFields(persistedKeyFields);
				ListMap<JdbcColumn> persistedNonKeyColumns = table.getColumnsForFields(persistedNonKeyFields); 
				
				sql = provider.getSqlBuilder().getInsertAutoPkSql(table, insertColumns);
				
				//Inicializa a statement de insert com autoincremento do id.
				String pkColumnName = provider.getSqlBuilder().convertColumnToDefaultCase(table.getPkColumnName());
				// The primary key column name is passed in the database's default case so that the
				// generated key column requested on insert matches the stored name.
				prepStmt = getNewSqlPreparedStatement(connection, sql, new String [] {pkColumnName});
				// Insert parameters for the defaulted fields sit after the per-row fields, so they
				// are bound once here and stay bound for every execution. For example, with three
				// available persisted fields and two defaulted ones, positions 4 and 5 get the
				// defaults, and each row sets only positions 1 to 3.
				for(i = persistedFields.size(); i < insertFields.size(); i++) {   //Configura os valores padrão dos campos adicionados na query de insert com autoincremento do id.
					ElementField field = insertFields.get(i);
					int paramIndex = i + 1;
					Object defaultValue = field.getParsedDefaultValue();
					provider.setStatementParameterValue(prepStmt, paramIndex, field, defaultValue);
				}
				insertAutoPkStatements.put(referenceElementData.getElement(), prepStmt);
				
				//Inicializa a statement de update.
				sql = provider.getSqlBuilder().getUpdateSql(table, persistedNonKeyColumns);
				prepStmt = getNewSqlPreparedStatement(connection, sql,
					JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
				updateStatements.put(referenceElementData.getElement(), prepStmt);
				
				//Inicializa a statement de obter o id de um elemento a partir do valor dos campos chave.
				sql = provider.getSqlBuilder().getObtainPkValueSql(table, persistedKeyColumns);
				prepStmt = getNewSqlPreparedStatement(connection, sql,
					JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
				obtainIdStatements.put(referenceElementData.getElement(), prepStmt);
				
				//Inicializa a statement de verificação se um id de elemento existe no database.
				sql = provider.getSqlBuilder().getHasPkValueSql(table);
				prepStmt = getNewSqlPreparedStatement(connection, sql,
					JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
				hasIdStatements.put(referenceElementData.getElement(), prepStmt);
				
				//Adiciona o elemento à lista de elementos inicializados.
				initializedElements.add(referenceElementData.getElement());
				
			} catch(Exception ex) {
				throw new RuntimeException("Erro na inicialização dos comandos " + 
					"SQL de gravação.", ex);
			}
		}
		
		/**
		 * Retorna o comando de insert de um elemento. - 
		 * @param element Elemento. - 
		 * @return Comando para insert do elemento. - 
		 */
		public PreparedStatement getInsertAutoPkStatement(Element element) {
			return insertAutoPkStatements.get(element);
		} 
		
		/**
		 * Retorna o comando de update de um elemento. -
		 * @param element Elemento. - 
		 * @return Comando para update do elemento. - 
		 */
		public PreparedStatement getUpdateStatement(Element element) {
			return updateStatements.get(element);
		}
		
		/**
		 * Retorna o comando para obter o id de um elemento a partir dos valores dos
		 * 	campos chave do elemento. -
		 * @param element Elemento. - 
		 * @return Comando para obter o id do elemento. - 
		 */
		public PreparedStatement getObtainPkValueStatement(Element element) {
			return obtainIdStatements.get(element);
		}
		
		/**
		 * Retorna o comando para verificar se um id de elemento existe no database. -
		 * @param element Elemento. - 
		 * @return Comando para verificar se o id do elemento existe no database. -
		 */
		public PreparedStatement getHasPkValueStatement(Element element) {
			return hasIdStatements.get(element);
		}
		
		/**
		 * Fecha todos os statement de um dicionário. -
		 * @param prepStatements Dicionário de statements. -
		 */
		private void closeStatements(HashMap<Element, PreparedStatement> prepStatements) {
			try {
				for(Map.Entry<Element, PreparedStatement> entry: prepStatements.entrySet()) {
					PreparedStatement stmt = entry.getValue();
					stmt.close();
				}
				prepStatements.clear();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
		
		/**
		 * Fecha todos os statement gerenciados. -
		 */
		public synchronized void closeStatements() {
			closeStatements(insertAutoPkStatements);
			closeStatements(updateStatements);
			closeStatements(obtainIdStatements);
			closeStatements(hasIdStatements);
			// Clearing the list makes the next save of any element prepare its statements again.
			initializedElements.clear();
		}
	}

	/**
	 * Gerencia o comando PreparedStatement para atualizar os elementos. -
	 */
	private class UpdateElementStatement {
		private PreparedStatement updateStatement = null;
		
		public UpdateElementStatement() {
			
		}
		
		/**
		 * Informa se o comando UPDATE foi inicializado. -
		 * @return Flag que indica se foi inicializado ou não. - 
		 */
		public boolean isInitialized() {
			return updateStatement != null;
		}
		
		/**
		 * Inicializa o comando UPDATE de um elemento. -
		 * @param element Elemento. - 
		 * @param fieldsToUpdate Campos para os quais serão gerados as atualizações 
		 * 	do update statement. - 
		 */
		public void initStatement(Element element, 
			Collection<? extends ElementField> fieldsToUpdate) {
			
			try {
				//Recupera a tabela e colunas.
				JdbcElementTable table = getState().getElementTables().getById(
					element.getId());
				ListMap<JdbcColumn> columnsToUpdate = table.getColumnsForFields(fieldsToUpdate);
				String sql = provider.getSqlBuilder().getUpdateSql(table, columnsToUpdate);
				updateStatement = getNewSqlPreparedStatement(connection, sql,
					JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
			} catch(Exception ex) {
				throw new RuntimeException("Erro na inicializacão do comando SQL de atualização.", ex);
			}
		}
		
		/**
		 * Retorna o comando de update. - 
		 * @return Comando para update do elemento. - 
		 */
		public PreparedStatement getPreparedStatement() {
			return updateStatement;
		}		
		
		/**
		 * Fecha statement de update. - 
		 */
		public void closeStatement() {
			try {
				updateStatement.close();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Gerencia o comando PreparedStatement para apagar os elementos. -
	 */
	private class DeleteElementStatement {
		
		private PreparedStatement deleteStatement = null;
		
		public DeleteElementStatement() {
			
		}
		
		/**
		 * Informa se o comando DELETE foi inicializado. -
		 * @return Flag que indica se foi inicializado ou não. - 
		 */
		public boolean isInitialized() {
			return deleteStatement != null;
		}
		
		/**
		 * Inicializa o comando DELETE de um elemento. -
		 * @param element Elemento. - 
		 */
		public void initStatement(Element element) {
			try {
				//Recupera os dados para inicialização da query.
				JdbcElementTable table = getState().getElementTables().getById(
					element.getId());
				String sql = provider.getSqlBuilder().getDeleteSql(table);
				deleteStatement = getNewSqlPreparedStatement(connection, sql,
						JdbcConnectionManager.JdbcOperationType.DELETE);
			} catch(Exception ex) {
				throw new RuntimeException("Erro na inicialização do comando SQL de remoção.", ex);
			}
		}
		
		/**
		 * Retorna o comando de delete. - 
		 * @return Comando para delete do elemento. - 
		 */
		public PreparedStatement getPreparedStatement() {
			return deleteStatement;
		}		
		
		/**
		 * Fecha statement de delete. - 
		 */
		public void closeStatement() {
			try {
				deleteStatement.close();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Gerencia o comando PreparedStatement para adicionar um registro em uma
	 * 	view. -
	 */
	private class AddToViewStatement {
		
		private Map<Subset, PreparedStatement> addToViewStatements = new HashMap<>();
		
		public AddToViewStatement() {
			
		}
		
		/**
		 * Informa se o comando de adição na view foi inicializado. -
		 * @param view View. - 
		 * @return Flag que indica se o comando foi inicializado. -
		 */
		public boolean isInitialized(Subset view) {
			return addToViewStatements.containsKey(view);
		}
		
		/**
		 * Inicializa o comando para adicionar um registro na view. -
		 * @param view View.
		 */
		public void initStatement(Subset view) {
			try {
				//Recupera a tabela de representação da view e monta o SQL.
				JdbcSubsetTable table = getState().getSubsetTables().getById(
					view.getId());
				String sql = provider.getSqlBuilder().getInsertSql(table, table.getColumns());
				
				//Gera a statement e adiciona a lista.
				PreparedStatement prepStatement = getNewSqlPreparedStatement(connection, sql,
					JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
				addToViewStatements.put(view, prepStatement);
			} catch(Exception ex) {
				throw new RuntimeException("Erro na inicialização do comando SQL para adição em view.", ex);
			}
		}
		
		/**
		 * Retorna o comando de adição em um view. - 
		 * @param view View. 
		 * @return Comando para adição na view para o elemento apropriado. - 
		 */
		public PreparedStatement getPreparedStatement(Subset view) {
			return addToViewStatements.get(view);
		}
		
		/**
		 * Fecha os statements. - 
		 */
		public void closeStatements() {
			for(PreparedStatement prepStatement: addToViewStatements.values()) {
				try {
					prepStatement.close();
				} catch (SQLException ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
	}
	
	/**
	 * Construtor padrão da classe. - 
	 */
	public JdbcStorageManager() {
		// The number of rows allowed between commits comes from the runtime configuration and
		// defaults to 500.
		maxCommitRowCount = RuntimeConfig.getInstance().getInt(KEY_MAX_COMMIT_ROW_COUNT, 
			DETAULT_MAX_COMMIT_ROW_COUNT);
	}
	
	/**
	 * Retorna o estado do nó de armazenamento. -
	 * @return Estado do nó. - 
	 */
	protected JdbcStorageState getState() {
		return state;
	}

	@Override
	protected void doOpen() {
		//Fecha todos os statement.
		closeJdbcStatements();
		// The statements are closed before the old connection they were prepared on. The provider
		// and state are then reloaded before a new connection is opened.
		init();
		try {
			if (connection != null && !connection.isClosed())
				jdbcConnectionManager.closeConnection(connection);
		} catch(SQLException ex) {
			logger.log(Level.SEVERE, "Error closing connection.", ex);
		}
		connection = getNewDatabaseConnection();
		// The new connection starts without the temporary key table, so the flag is reset to make
		// the table be created again.
		provider.setTempPkTableCreated(false); //Garante que a tabela temporária será criada novamente.
	}
	
	private void init() {
		//Obtém o gerenciador de conexão.
		jdbcConnectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(getStorage().getJdbcConnection());
		jdbcConnectionManager.setContext(getContext());
		String providerClassName = jdbcConnectionManager.getJdbcStorageProviderClassName();
		
		//Obtém o provider.
		try {
			// The provider class is chosen by the connection manager and loaded by name, so it
			// must have a public no-argument constructor.
			provider = (JdbcStorageProvider)Class.forName(providerClassName).newInstance();
			provider.setJdbcConnectionManager(jdbcConnectionManager);
		} catch(Exception ex) {
			throw new RuntimeException("Erro na inicialização do SQL provider.", ex);
		}
		
		//Obtém o estado interno do nó de armazenamento.
		state = (JdbcStorageState) getContext().getModelState().getNodeState(getStorage());
	}
	
	@Override
	protected void doClose() {
		// Open datasets are closed before the statements and the connection they depend on.
		if (dataSetRegister != null)
			dataSetRegister.close();
		closeJdbcStatements();
		closeConnection();
		state = null;
		provider.setTempPkTableCreated(false);
		jdbcConnectionManager = null;
		provider = null;
	}
	
	/**
	 * Fecha o ResultSet. -
	 */
	protected void closeResultSet() {
		try {
			if (resultSet != null)
				resultSet.close();
		} catch(SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			resultSet = null;
		}
	}
	
	/**
	 * Fecha a statement. - 
	 */
	protected void closeStatement() {
		try {
			if (statement != null)
				statement.close();
		} catch(SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			statement = null;
		}
	}
	
	/**
	 * Fecha a conexão de database. - 
	 */
	protected void closeConnection() {
		if (isBatch()) {
			try {
				// In batch mode the pending transaction is committed before the connection is
				// closed. A commit failure is only logged, and the close still goes ahead.
				connection.commit();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, "Error commiting transation before closing the connection.", ex);
			}
		}
		try {
			if (connection != null)
				jdbcConnectionManager.closeConnection(connection);
		} catch(SQLException ex) {
			logger.log(Level.SEVERE, "Error closing connection.", ex);
		} finally {
			connection = null;
		}
	}
	
	/**
	 * Fecha todos os statement gerenciados. -
	 */
	protected void closeJdbcStatements() {
		closeStatement();
		if (saveElementStatements != null) {
			saveElementStatements.closeStatements();
			saveElementStatements = null;
		}
		if (batchUpdateStatement != null) {
			batchUpdateStatement.closeStatement();
			batchUpdateStatement = null;
		}
		if (batchDeleteStatement != null) {
			batchDeleteStatement.closeStatement();
			batchDeleteStatement = null;
		}
		if (batchAddToViewStatement != null) {
			batchAddToViewStatement.closeStatements();
			batchAddToViewStatement = null;
		}
	}
	
	/**
	 * Executa o commit da transação de conexão aberta. - 
	 */
	protected synchronized void commitTrans() {
		try {
			connection.commit();
		} catch(SQLException ex) {
			// After a failed commit the cached statements are closed, so the next operation
			// prepares new ones.
			closeJdbcStatements();
			throw new RuntimeException("Falha no commit da transação.", ex);
		}
	}
	
	/**
	 * Obtém uma nova conexão de database. -
	 * @return Nova conexão. - 
	 */
	protected Connection getNewDatabaseConnection() {
		try {
			return jdbcConnectionManager.getNewDatabaseConnection();
		} catch(JdbcException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	private Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType operationType) {
		try {
			return jdbcConnectionManager.getNewSqlStatement(con, operationType);
		} catch(JdbcException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	private PreparedStatement getNewSqlPreparedStatement(Connection con, String sql,
		JdbcConnectionManager.JdbcOperationType operationType) {
		
		try {
			return jdbcConnectionManager.getNewSqlPreparedStatement(con, sql, operationType);
		} catch(JdbcException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	private PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, 
		String [] generatedKeyColumnNames) {
		
		try {
			return jdbcConnectionManager.getNewSqlPreparedStatement(con, sql, generatedKeyColumnNames);
		} catch(JdbcException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	@Override
	public JdbcStorage getStorage() {
		return (JdbcStorage)super.getStorage();
	}
	
	@Override
	protected ElementDataSet doLoadElements(Element element, List<? extends ElementField> fieldsToLoad, 
		LinkedHashMap<ElementField, Object> fieldsToFilterValues, Subset view, Collection<Object> keyValuesToLoad, 
		ListMap<Filter> filters, Date fromModificationDate) {
		
		// Ownership of the statement and result set passes to the dataset once it is built. Before
		// that point, the catch block below closes both.
		PreparedStatement prepStatement = null; //Não fica como variável de instância pois a partir dele foi criado o dataset, a liberação de ambos ficará centralizada
			//pelo dataset.
		ResultSet rs = null;
		
		try {
			if (view != null && !view.getElement().getId().equals(element.getId()))
				throw new RuntimeException("The view is not compatible with the element.");
			
			JdbcElementTable elementTable = getState().getElementTables().getById(element.getId());
			JdbcSubsetTable viewTable = view == null ? null :
				getState().getSubsetTables().getById(view.getId());
			
			if (fromModificationDate != null && elementTable.getModificationDateColumn() == null)
				throw new RuntimeException("A fromModificationDate was defined, but the table  '" + elementTable.getName() + 
					"' does not have a modification date column.");
			
			ListMap<ElementField> fieldsToSelect = new ArrayListMap<>();
			ListMap<DynamicField> dynamicFields = new ArrayListMap<>();
			for(ElementField field: fieldsToLoad) {
				addFieldsToSelect(fieldsToSelect, dynamicFields, field);
			}
			
			if (filters != null) {
				for(Filter filter: filters) {
					for(ElementField field: (ListMap<ElementField>) (ListMap) filter.getRequiredFields()) {
						addFieldsToSelect(fieldsToSelect, dynamicFields, field);
					}
				}
			}
			
			if (fieldsToFilterValues != null) {
				for (ElementField field: fieldsToFilterValues.keySet()) {
					addFieldsToSelect(fieldsToSelect, dynamicFields, field);
				}
			}
			
			List<ElementField> fieldsToFilter = null;
			if (fieldsToFilterValues != null)
				fieldsToFilter = new ArrayList<>(fieldsToFilterValues.keySet());
			
			SelectSql selectSql = provider.getSqlBuilder().getSelectElementsSql(elementTable, fieldsToSelect,
				fieldsToFilter, viewTable, keyValuesToLoad, fromModificationDate != null);
			// The temporary key table has to be filled before the select runs, because the query
			// reads the keys to load from it.
			if (selectSql.getKeyValuesToSelect() != null)
				buildTempPkTable(selectSql.getKeyValuesToSelect());
				
			prepStatement = getNewSqlPreparedStatement(connection, selectSql.getSql(),
				JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
			
			// Parameter order must follow the SQL built above: the modification date comes first
			// when present, then the filter values in key order.
			int paramIndex = 1;
			if (fromModificationDate != null) {
				try {
					prepStatement.setTimestamp(paramIndex, new Timestamp(fromModificationDate.getTime()));
					paramIndex++;
				} catch(SQLException ex) {
					throw new RuntimeException("Erro na configuração do campo data de modificação do comando SQL.", ex);
				}
			}
			
			if (fieldsToFilterValues != null) {
				for(ElementField field: fieldsToFilterValues.keySet()) {
					try {
						provider.setStatementParameterValue(prepStatement, paramIndex, field, fieldsToFilterValues.get(field));
						paramIndex++;
					} catch(SQLException ex) {
						throw new RuntimeException("Erro na configuração do campo '" + field.getName() + "' do comando SQL.", ex);
					}
				}
			}
			
			try {
				logger.log(Level.FINE, "Executando pesquisa de elementos com query ''{0}''", selectSql.getSql());
				rs = prepStatement.executeQuery();
			} catch(SQLException ex) {
				throw new RuntimeException("Erro na execução do comando SQL.", ex);
			}
		
			JdbcStorageElementDataSet dataSet;
			dataSet = new JdbcStorageElementDataSet(element, selectSql.getColumnNames(), 
				dynamicFields,rs, prepStatement, getState(), filters);
			// Every dataset is registered so that closing the manager also closes datasets the
			// caller left open.
			if (dataSetRegister == null)
				dataSetRegister = new DataSetRegister();
			dataSetRegister.register(dataSet);
			return dataSet;
		} catch(RuntimeException ex) {
			//Deve fechar os objetos se entender que o dataset não será criado.
			if (rs != null) {
				try {
					rs.close();
				} catch(Exception innerEx) {
					logger.log(Level.WARNING, "Error closing ResultSet.", innerEx);
				}
			}
			if (prepStatement != null) {
				try {
					prepStatement.close();
				} catch(Exception innerEx) {
					logger.log(Level.WARNING, "Error closing PreparedStatement.", innerEx);
				}
			}
			throw ex;
		}
	}
	
	@Override
	protected ElementData doLoadElement(Element element, List<? extends ElementField> fieldsToLoad, Object keyValue) {
		PreparedStatement prepStatement = null;
		ResultSet rs = null;
		try {
			ElementData elementData = null;
			
			//Prepara o comando SQL.
			JdbcElementTable table = getState().getElementTables().getById(element.getId());
			
			ListMap<ElementField> fieldsToSelect = new ArrayListMap<>();
			ListMap<DynamicField> dynamicFields = new ArrayListMap<>();
			for(ElementField field: fieldsToLoad) {
				addFieldsToSelect(fieldsToSelect, dynamicFields, field);
			}
			SelectSql selectSql = provider.getSqlBuilder().getSelectElementSql(table, fieldsToSelect);
			
			prepStatement = getNewSqlPreparedStatement(connection, selectSql.getSql(), 
				JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
	
			//Configura o campo chave.
			try {
				// The key value must be a Long, or the cast throws ClassCastException.
				prepStatement.setLong(1, (Long)keyValue);
			} catch(SQLException ex) {
				throw new RuntimeException("Erro na configuração do campo chave do comando SQL.", ex);
			}
			
			//Executa a query.
			try {
				logger.log(Level.FINE, "Executando pesquisa de elemento com query ''{0}''", selectSql);
				rs = prepStatement.executeQuery();
			} catch(Exception ex) {
				throw new RuntimeException("Erro na execução do comando SQL.", ex);
			}
		
			//Verifica se possui resultado.
			try {
				// The result set is closed in the finally block before returning, so the element
				// data keeps only what its constructor read.
				if (rs.next())
					elementData = new JdbcStorageElementData(element, keyValue, fieldsToSelect, 
						dynamicFields, rs);
				else
					elementData = null;
			} catch(SQLException ex) {
				throw new RuntimeException("Erro na leitura dos dados do comando SQL.", ex);
			}
			
			return elementData;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch(Exception innerEx) {
					logger.log(Level.WARNING, "Error closing ResultSet.", innerEx);
				}
			}
			if (prepStatement != null) {
				try {
					prepStatement.close();
				} catch(Exception innerEx) {
					logger.log(Level.WARNING, "Error closing PreparedStatement.", innerEx);
				}
			}
		}
	}
	
	/**
	 * Adiciona um campo e seus campos obrigatórios, caso este seja um campo dinâmico, recursivamente. -
	 * @param outFieldsToSelect Lista de campos de saída que será populada com os 
	 * 	campos calculados. -
	 * @param outDynamicFields Lista de saída dos campos dinâmicos. -
	 * @param field Campo a ser obtido. - 
	 * @throws IllegalArgumentException
	 */
	private void addFieldsToSelect(ListMap<ElementField> outFieldsToSelect,
		ListMap<DynamicField> outDynamicFields, ElementField field) throws IllegalArgumentException {
		// The fields a dynamic field requires are added before the dynamic field itself,
		// recursively, so that all its inputs are selected. A null field throws
		// IllegalArgumentException, and a required id that cannot be found throws
		// RuntimeException.
		if (field instanceof DynamicField) {
			DynamicField dynamicField = (DynamicField) field;
			for(String requiredFieldId: dynamicField.getRequiredFieldsIds()) {
				ElementField requiredField = dynamicField.getElement().getFieldById(requiredFieldId);
				if (requiredField == null)
					throw new RuntimeException("Could not find required field with id '" + requiredFieldId + 
						"' to evaluate the dynamic field '" + dynamicField.getName() + "'.");
				addFieldsToSelect(outFieldsToSelect, outDynamicFields, requiredField);
			}
			outDynamicFields.add(dynamicField);
		} else if (field != null){
			outFieldsToSelect.add(field);
		} else {
			throw new IllegalArgumentException("A field to select cannot be null.");
		}
	}
	
	@Override
	public void doUpdateStructure() throws FieldTypeChangedSummaryException {
		try {
			closeJdbcStatements();
			statement = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT);
			// Each setup step runs only if its exists query returns no rows. A step with no exists
			// query runs on every structure update.
			if (provider.getSqlBuilder().getInitialSetupSqls() != null)
				for(InitialSetupSql setupSql : provider.getSqlBuilder().getInitialSetupSqls()) {
					setupStorage(statement, setupSql);
				}
			
			//Remove do model state todas as tabelas associadas a elementos e views que 
			//	foram removidos do modelo.
			for(int i = getState().getElementTables().size() - 1; i >= 0; i--) {
				JdbcElementTable table = getState().getElementTables().get(i);
				if (table.getElement() == null) {
					provider.dropTable(statement, table);
					getState().getElementTables().remove(i);
				}
			}
			for(int i = getState().getSubsetTables().size() - 1; i >= 0; i--) {
				JdbcSubsetTable table = getState().getSubsetTables().get(i);
				if (table.getSubset() == null) {
					provider.dropTable(statement, table);
					getState().getSubsetTables().remove(i);
				}
			}
									
			//Garante que todas as tabelas necessárias existem. Todos os demais dados são atualizados.
			for(Element element: getContext().getModel().getNodeRegistry().getNodes(Element.class)) {
				//Obtém a tabela do elemento.
				JdbcElementTable table = getState().getElementTables().getById(element.getId());
				
				//Garante que cria uma tabela para o elemento.
				if (table == null) {
					table =  getState().buildElementTable(element);
					
					//A tabela não pode existir. Caso exista, deve gerar uma exceção. 
					if (provider.checkTableExists(statement, table))
						throw new RuntimeException("Erro na criação da tabela '" + table.getName() + 
							"', já existe uma tabela com este nome.");
							
					//Cria a tabela no database e adiciona ao model state que representa
					//	a tabela.
					provider.createTable(statement, table);					
					getState().getElementTables().add(table);
				}
				
				//Garante que a tabela represente o que consta na definição do elemento.
				updateElementTable(statement, table);		
			}
										
			//Garante que existem tabelas para todas as views.
			for(Subset view: getContext().getModel().getNodeRegistry().getNodes(Subset.class)) {
				JdbcSubsetTable viewTable = getState().getSubsetTables().getById(
					view.getId());
				
				//Cria a tabela se não existe para a view.
				if (viewTable == null) {
					viewTable = getState().buildSubsetTable(view);
					
					//A tabela não pode existir. Caso exista, deve gerar uma exceção. 
					if (provider.checkTableExists(statement, viewTable))
						throw new RuntimeException("Erro na criação da tabela '" + viewTable.getName() + 
							"', já existe uma tabela com este nome.");
					
					//Cria a tabela no database e adiciona ao model state que representa
					//	a tabela.
					provider.createTable(statement, viewTable);
					getState().getSubsetTables().add(viewTable);
				}
				
				//Atualiza o nome da tabela, se necessário.
				updateViewTable(statement, viewTable);
			}
						
		} catch(FieldTypeChangedException ex) {
			// The tables are walked again because those altered before the failure already match
			// their fields. Only columns that still differ in type or size end up in the summary.
			if (ex instanceof FieldTypeChangedException) {
				List<String> changedFields = new ArrayList<>();
				for(Element element: getContext().getModel().getNodeRegistry().getNodes(Element.class)) {
					JdbcElementTable table = getState().getElementTables().getById(element.getId());
					if (table == null)
						continue;
					ListMap<? extends ElementField> persistedFields = table.getElement().getFields(
						Element.FieldScope.PERSISTED);
					for(ElementField field: persistedFields) {
						JdbcColumn column = table.getColumns().getById(field.getId());
						if (column == null)
							continue;
						boolean columnNameChanged = !column.getName().equals(
							getState().getFieldColumnName(field));
						boolean columnTypeChanged = column.getType() != field.getFieldType();
						boolean columnSizeChanged = column.getSize() != field.getFieldSize();
						// This condition reduces to a type or size change. A column that was only
						// renamed is not listed as changed.
						if ((columnNameChanged || columnTypeChanged || columnSizeChanged) && 
							(columnTypeChanged || columnSizeChanged)) {
							String elementAndField = NodeUtil.concatenateIds(table.getElementId(), column.getFieldId());
							changedFields.add(elementAndField);
						}
					}
				}
				
				throw new FieldTypeChangedSummaryException("Erro ao alterar tipo de campo.", ex.getOriginField(), 
					changedFields, ex);
				
			}
		} finally {
			closeJdbcStatements();
		}
	}
	
	private void setupStorage(Statement st, InitialSetupSql setupSql) {
		try {
			boolean runSetup = true;
			
			//Verifica se o setup inicial do banco de dados já foi feito.
			if (setupSql.getExistsSql() != null) {
				ResultSet rs = st.executeQuery(setupSql.getExistsSql());
				// Any row returned by the exists query means the setup was already done.
				runSetup = !rs.next();
				rs.close();
			}
			
			//Configura o banco de dados caso ainda não tenha sido feito.
			if (runSetup)
				st.execute(setupSql.getSetupSql());
		} catch(SQLException ex) {
			throw new RuntimeException("Erro na configuração inicial do armazenamento: " + 
				setupSql.getDescription() + ".",
				ex);
		}
	}
	
	/**
	 * Cria a tabela temporária que contém as chaves primárias dos elementos que 
	 * 	serão lidos. -
	 * @param keyValues Chaves primárias dos elementos que serão lidos. - 
	 */
	private void buildTempPkTable(Collection<Object> keyValues) {
		// An empty key collection is rejected, since the select would otherwise read keys from an
		// empty table.
		if (keyValues == null || keyValues.isEmpty())
			throw new IllegalArgumentException("At least one key value must be present in keyValues.");
		
		Statement st = null;
		PreparedStatement insertPkStatement = null;
		
		try {
			st = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT);
			// The temporary table is prepared first, and its statement is closed before the key
			// inserts begin.
			provider.initTempPkTable(st);
			st.close();
			st = null;
			
			insertPkStatement = getNewSqlPreparedStatement(connection, provider.getSqlBuilder().getInsertTempPkValueSql(),
				JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
			for(Object keyValue: keyValues) {
				// Every key value must be a Long. Keys are inserted one row at a time.
				insertPkStatement.setLong(1, (Long)keyValue);
				insertPkStatement.executeUpdate();
			}
			
		} catch(SQLException ex) {
			throw new RuntimeException("Erro ao inserir uma chave na tabela temporária de leitura.", ex);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch(Exception ex) {
					logger.log(Level.SEVERE, 
						"Error closing statement used for buiding temporary pks table.", ex);
				}
			}
			if (insertPkStatement != null) {
				try {
					insertPkStatement.close();
				} catch(Exception ex) {
					logger.log(Level.SEVERE, 
						"Error closing prepared statement used for buiding temporary pks table.", ex);
				}
			}
		}
	}
	
	/**
	 * Atualiza a tabela de um elemento. -
	 * @param st Statement usada para execução dos comandos. - 
	 * @param table Tabela do elemento que deverá ser atualizada. - 
	 * @throws FieldTypeChangedException Exceção caso não seja possível alterar o 
	 * 	tipo ou tamanho de um campo alterado na definição do elemento. - 
	 */
	private void updateElementTable(Statement st, JdbcElementTable table) throws FieldTypeChangedException {
		//Garante valor correto para o nome da constraint de chave primária.
		if (table.getPkConstratintName() == null || table.getPkConstratintName().isEmpty())
			table.setPkConstratintName(getState().getPkConstraintName(table.getInternalName()));
		
		//Garante que a tabela terá o novo nome.
		if (!table.getName().equals(getState().getElementTableName(table.getElement()))) {
			//Renomeia a tabela.
			String newTableName = getState().getElementTableName(table.getElement());
			provider.renameTable(st, table, newTableName);
			table.setName(newTableName);
		}
		
		boolean recreateUniqueIndex = false;
				
		ListMap<? extends ElementField> persistedFields = table.getElement().getFields(
			Element.FieldScope.PERSISTED);
		
		//Remove do modelo todas as colunas da tabela que não tenham mais o 
		//	meta-dado do campo (Field).
		for(int i = table.getColumns().size() - 1; i >= 0; i--) {
			JdbcColumn column = table.getColumns().get(i);
			if (column.getField() == null || 
				!persistedFields.containsId(column.getField().getId())) {
				// A key column leaving the table invalidates the unique index, so the index is
				// dropped now and rebuilt further down.
				if (column.isKey()) { //Deve remover o índice por causa do campo.
					provider.dropIndex(st, table, table.getUniqueIndexName());
					recreateUniqueIndex = true;
				}
				if (column.getType() == FieldType.OBJECT)  //Remove o índice por causa do campo.
					provider.dropIndex(st, table, column.getObjectIndexName());
				
				//Marca a coluna para remoção.
				provider.setTableColumnUnused(st, table, column);
				
				//Remove do modelo interno.
				table.getColumns().remove(column);
			}
		}
		
		//Atualiza o nome das colunas e os tipos em conformidade 
		//	com a definição dos campos do elemento.
		for(ElementField field: persistedFields) {
			JdbcColumn column = table.getColumns().getById(field.getId());
			
			//Verifica se a coluna deve ser criada no database e adicionada ao modelo.
			if (column == null) {
				column = table.buildColumnForField(field);
				
				//Adiciona a coluna e atualiza o modelo interno.
				provider.addTableColumn(st, table, column);
				table.getColumns().add(column);
				
				//Recria o índice, caso seja um campo chave.
				if (field.isKey())
					recreateUniqueIndex = true;
			} else {
				//Verifica o que está diferente na coluna.
				boolean columnNameChanged = !column.getName().equals(
					getState().getFieldColumnName(field));
				boolean columnTypeChanged = column.getType() != field.getFieldType();
				boolean columnSizeChanged = column.getSize() != field.getFieldSize();
				boolean columnKeyChanged = column.isKey() != field.isKey();
				
				//Garante que o índice será recriado.
				if (columnKeyChanged)
					recreateUniqueIndex = true;
				
				if (columnNameChanged || columnTypeChanged || columnSizeChanged || columnKeyChanged) {
										
					// Any index on an OBJECT column is dropped before the column is renamed,
					// retyped or rekeyed. It is recreated by the index pass further down.
					if (column.getType() == FieldType.OBJECT)
						provider.dropIndex(st, table, column.getObjectIndexName());
					
					//Renomeia a coluna se necessário.
					if (columnNameChanged) {
						String newColumnName = getState().getFieldColumnName(field);
						provider.renameTableColumn(st, table, column, newColumnName);
						column.setName(newColumnName);
					}
					
					//Atualiza nullability.
					if (columnKeyChanged) {
						// The column was a key and is stopping being one, so the unique index has
						// to go before its nullability changes.
						if (column.isKey()) {
							provider.dropIndex(st, table, table.getUniqueIndexName());
							recreateUniqueIndex = true;
						}
												
						// Key columns are made not nullable and non-key columns nullable.
						provider.alterTableColumnNullable(st, table, column, field.isKey());
						column.setKey(field.isKey());						
					}
					
					if (columnTypeChanged || columnSizeChanged) {
						//Altera o tipo e tamanho se necessário. Isso poderá acabar gerando exceção.
						if (column.isKey()) {
							provider.dropIndex(st, table, table.getUniqueIndexName());
							recreateUniqueIndex = true;
						}
						try {
							provider.alterTableColumnType(st, table, column, field.getFieldType(), field.getFieldSize());
						} catch(Exception ex) {
							throw new FieldTypeChangedException("Erro na alteração do tipo do campo '" + column.getName() +
								"' da tabela '" + table.getName() + "'.", 
								NodeUtil.concatenateIds(table.getElementId(), column.getFieldId()), ex);
						}
						// The model is updated only after the database change succeeded, so a
						// failed alteration still shows up as a difference on the next run.
						column.setType(field.getFieldType());
						column.setSize(field.getFieldSize());
					}
				}
			}
		}
		
		//Armazena as colunas em uma lista para recriar o índice caso sejam diferentes.
		List<JdbcColumn> indexColumns = new ArrayList<>();
		for(ElementField field: persistedFields) {
			if (field.isKey())
				indexColumns.add(table.getColumns().getById(field.getId()));
		}
		
		//Recria o índice se as colunas mudaram de ordem.
		if (!recreateUniqueIndex) {
			int i = 0;
			boolean indexChanged = false;
			for(JdbcColumn column: table.getColumns()) {
				if (!column.isKey())
					continue;
				// A key column past the end of indexColumns means the table holds more key columns
				// than the definition. That also forces a rebuild.
				if (i >= indexColumns.size() || !indexColumns.get(i).equals(column)) {
					indexChanged = true;
					break;
				}
				i++;
			}
			if (indexChanged)
				recreateUniqueIndex = true;
		}
		
		//Cria o índice.
		if (recreateUniqueIndex || !provider.checkIndexExists(st, table, table.getUniqueIndexName())) {
				
			// A single OBJECT key column is already covered by the unique index, so its own object
			// index is dropped before the unique index is rebuilt.
			if (indexColumns.size() == 1 && indexColumns.get(0).getType() == FieldType.OBJECT)
				provider.dropIndex(st, table, indexColumns.get(0).getObjectIndexName());
			 
			provider.dropIndex(st, table, table.getUniqueIndexName());
			provider.createIndex(st, table, table.getUniqueIndexName(), indexColumns, true);
			for(ElementField field: persistedFields)
				table.getColumns().getById(field.getId()).setKey(field.isKey());
		}
		
		//Cria índice para coluna de atualização, se necessário.
		if (table.getModificationDateColumn() != null && 
			!provider.checkIndexExists(st, table, table.getModificationDateIndexName())) {
			
			provider.createIndex(st, table, table.getModificationDateIndexName(), 
				Collections.singletonList(table.getModificationDateColumn()), false);
		}
		
		//Cria índices para colunas objeto de link que não sejam a única coluna chave, se ainda não existirem.
		for(JdbcColumn column: table.getColumns()) {
			if (column.getType() == FieldType.OBJECT && column.getField() instanceof LinkField) {
				// The sole OBJECT key column is skipped because the unique index already indexes
				// it.
				if (indexColumns.size() == 1 && indexColumns.get(0).getId().equals(column.getId()))
					continue;
				if (!provider.checkIndexExists(st, table, column.getObjectIndexName())) {
					provider.createIndex(st, table, column.getObjectIndexName(), 
						Collections.singletonList(column), false);
				}
			}
		}
		
		//Organiza a lista de colunas com a ordem de definição dos fields.
		List<JdbcColumn> orderedColumns = new ArrayList<>();
		for(ElementField field : persistedFields) {
			orderedColumns.add(table.getColumns().getById(field.getId()));
		}
		table.getColumns().clear();
		table.getColumns().addAll(orderedColumns);
	}
	
	/**
	 * Atualiza a tabela de uma view. -
	 * @param st Statement usada para modificar a estrutura do database. -
	 * @param table Tabela de representação da view. - 
	 */
	private void updateViewTable(Statement st, JdbcSubsetTable table) {
		//Verifica se o nome da tabela deve ser atualizada.
		if (!table.getName().equals(getState().getSubsetTableName(table.getSubset()))) {
			String newTableName = getState().getSubsetTableName(table.getSubset());
			provider.renameTable(st, table, newTableName);
			table.setName(newTableName);
		}
	}
	
	@Override
	protected Date doGetCurrentDateTime() {
		ResultSet rs = null;
		Statement st = null;
		Date date = null;
		
		try {
			String sql = provider.getSqlBuilder().getObtainCurrentDateTimeSql();
			st = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT);
			rs = st.executeQuery(sql);
			if (!rs.next())
				throw new RuntimeException("Query de obtenção da data atual não retornou resultado.");
			// The time comes from the database clock, not from the JVM.
			date = new Date(rs.getTimestamp(1).getTime());
			return date;
		} catch(SQLException ex) {
			throw new RuntimeException("Erro na execução do comando SQL.", ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, "Error closing ResultSet.", ex);
			}
			try {
				if (st != null)
					st.close();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, "Error closing Statement.", ex);
			}
		}
	}
	
	@Override
	public void doInitBatch() {
		ElementTransactionManager.addStorageManager(this);
		//Desativa o autocommit.
		try {
			// Autocommit stays off until doEndBatch, and commits happen only through the row
			// counter or an explicit commit.
			connection.setAutoCommit(false);
		} catch(SQLException ex) {
			closeJdbcStatements();
			throw new RuntimeException("Erro na configuração do commit da transação.", ex);
		}
		commitRowCount = 0;
		
		// The batch statements are discarded so that the new batch prepares them for its own
		// element and fields. The save statements are kept.
		if (batchUpdateStatement != null) {
			batchUpdateStatement.closeStatement();
			batchUpdateStatement = null;
		}
		
		if (batchDeleteStatement != null) {
			batchDeleteStatement.closeStatement();
			batchDeleteStatement = null;
		}
		
		if (batchAddToViewStatement != null) {
			batchAddToViewStatement.closeStatements();
			batchAddToViewStatement = null;
		}
	}
	
	@Override
	public void doEndBatch() {
		ElementTransactionManager.removeStorageManager(this);
		//Executa o commit da transação que foi deixada pendente.
		try {
			// The pending work is committed before autocommit is turned back on. The statements
			// are closed even if the commit fails.
			connection.commit();
			connection.setAutoCommit(true);
		} catch(SQLException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		} finally {
			closeJdbcStatements();
		}
	}
	
	@Override
	protected void doUpdateElement(ElementData elementData, List<? extends ElementField> fieldsToUpdate) {
		if (elementData.getKeyValue() == null)
			throw new RuntimeException("Cannot update an element with a null key value.");
		
		PreparedStatement prepStmt = null;
		
		try {
			Element element = elementData.getElement();
			// The statement is prepared once, from the first call's element and field list, and
			// reused until the batch is reset. Every update in one batch must therefore target the
			// same element with the same fields in the same order.
			if (batchUpdateStatement == null) {
				UpdateElementStatement newUpdateStatement = new UpdateElementStatement();
				newUpdateStatement.initStatement(element, fieldsToUpdate);
				batchUpdateStatement = newUpdateStatement;
			}
			
			prepStmt = batchUpdateStatement.getPreparedStatement();
						
			//Preenche os campos no statement.
			int paramIndex = 1;
			for(ElementField field: fieldsToUpdate) {
				provider.setStatementParameterValue(prepStmt, paramIndex, field, 
					elementData.getFieldValue(field));
				paramIndex++;
			}
			
			//Preenche o id.
			prepStmt.setLong(paramIndex, (Long)elementData.getKeyValue());
			
			//Executa o update.
			int updateCount = prepStmt.executeUpdate();
			getSaveSummaries().getById(element.getId()).addUpdateCount(updateCount);
			
			commitRowCount++;
			// The row counter is shared by saves, inserts, updates, deletes and view additions.
			// The check is strictly greater, so with the default of 500 a commit happens on every
			// 501st row.
			if (commitRowCount > maxCommitRowCount) {
				commitTrans();
				commitRowCount = 0;
			}
		} catch(SQLException ex) {
			throw new RuntimeException("Erro no comando SQL.", ex);
		}
	}
	
	@Override
	protected int doUpdateElements(Element element, LinkedHashMap<ElementField, Object> fieldsToUpdateValues, 
		Date maxModificationDateTime) {
		PreparedStatement prepStmt = null;
		
		try {
			JdbcTable table = getState().getElementTables().getById(element.getId());
			String sql = provider.getSqlBuilder().getUpdateAllSql(table, 
				table.getColumnsForFields(fieldsToUpdateValues.keySet()), maxModificationDateTime != null);
			
			prepStmt = getNewSqlPreparedStatement(connection, sql, JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
			
			//Configura os parâmetros.
			int paramIndex = 1;
			for(ElementField field: fieldsToUpdateValues.keySet()) {
				Object value = fieldsToUpdateValues.get(field);
				provider.setStatementParameterValue(prepStmt, paramIndex, field, value);
				paramIndex++;
			}
			// The modification date limit, when given, is bound after all the field values,
			// matching the flag passed to the SQL builder.
			if (maxModificationDateTime != null)
				provider.setStatementParameterValue(prepStmt, paramIndex, element.getModificationDateField(), 
					maxModificationDateTime);
			
			//Executa o update.
			int updateCount = prepStmt.executeUpdate();
			getSaveSummaries().getById(element.getId()).addUpdateCount(updateCount);
			
			return updateCount;
		} catch(SQLException ex) {
			throw new RuntimeException("Erro no comando SQL.", ex);
		} finally {
			try {
				if (prepStmt != null && !prepStmt.isClosed())
					prepStmt.close();
			} catch(SQLException ex) {
				logger.log(Level.SEVERE, "Error closing PreparedStatement.", ex);
			}
		}
	}
	
	@Override
	protected void doDeleteElement(Element element, Object keyValue) {
		PreparedStatement prepStmt = null;
		if (keyValue == null)
			throw new IllegalArgumentException("Cannot delete an element with a null key value.");
		
		try {
			//Obtém o prepared statement.
			if (batchDeleteStatement == null) {
				DeleteElementStatement newDeleteStatement = new DeleteElementStatement();
				newDeleteStatement.initStatement(element);
				batchDeleteStatement = newDeleteStatement;
			}
			prepStmt = batchDeleteStatement.getPreparedStatement();
				
			//Executa o delete.
			prepStmt.setLong(1, (Long)keyValue);
			prepStmt.executeUpdate();
			
			commitRowCount++;
			if (commitRowCount > maxCommitRowCount) {
				commitTrans();
				commitRowCount = 0;
			}
		} catch(SQLException ex) {
			throw new RuntimeException("Erro no comando SQL.", ex);
		}
	}
	
	@Override
	protected void doRemoveReferencedKeyValuesFromList(Element element, List<Object> keyValues) {
		List<PreparedStatement> valueExistsStatements = new ArrayList<>();
		try {
			Element ancestorElement;
			JdbcTable ancestorTable;
			JdbcColumn linkColumn;
			
			for(Element linkingElement: ElementUtil.getAncestorLinkedElements(element)) {
				ancestorElement = linkingElement;
				ancestorTable = getState().getElementTables().getById(ancestorElement.getId());
				if (ancestorTable == null)
					throw new RuntimeException("Cannot find JdbcTable for element '" + ancestorElement.getName() + "'.");
				
				for(LinkField linkField: ElementUtil.getAncestorLinkFields(ancestorElement, element)) {
					// Only hard links owned by the ancestor itself count as references. A key
					// referenced by any of them is kept out of the removal list.
					if (linkField.isHardLink() && 
						linkField.getOwnerElement().getId().equals(ancestorElement.getId())) {
						//Fabrica o PreparedStatement para consultar se o campo da tabela ancestora referencia
						//	o id do elemento atual.
						linkColumn = ancestorTable.getColumns().getById(linkField.getId());
						if (linkColumn == null)
							throw new RuntimeException("Cannot find column for LinkField '" + linkField +
								"' of element '" + ancestorElement.getName() + "'.");
						PreparedStatement preparedStatement = getNewSqlPreparedStatement(connection, 
							provider.getSqlBuilder().getColumnValueExistsSql(ancestorTable, linkColumn), 
							JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
						valueExistsStatements.add(preparedStatement);
					}
				}
			}
			
			//Verifica se os valores de chave estão sendo referenciados pelos campos hard link dos elementos ancestors.
			for (int i = keyValues.size() - 1; i >= 0; i--) {
				Object keyValue = keyValues.get(i);
				for(PreparedStatement valueExistsStatement: valueExistsStatements) {
					//Executa o SELECT para verificar se está sendo utilizado em algum outro elemento.
					valueExistsStatement.setLong(1, (Long)keyValue);
					ResultSet rs = valueExistsStatement.executeQuery();
					try {
						if (rs.next()) {
							//Já está sendo utilizado por algum campo hard link, então deixa de considerar a chave de valor
							//	na remoção.
							keyValues.remove(i);
							// After a key is removed, the loop stops at once, so the same index is
							// never removed twice and no other statement runs for the key that was
							// dropped.
							break;
						}
					} finally {
						rs.close();
					}
				}
			}
		} catch(SQLException ex) {
			throw new RuntimeException("Erro verificando referencias do elemento '" + element.getName() + "'.", ex);
		} finally {
			for(PreparedStatement preparedStatement: valueExistsStatements) {
				try {
					preparedStatement.close();
				} catch(Exception ex) {
					logger.log(Level.WARNING, "Error closing PreparedStatement.", ex);
				}
			}
		}
	}
	
	@Override
	public void doAddToSubset(Subset subset, Object keyValue) {
		PreparedStatement prepStmt = null;
		if (keyValue == null)
			throw new IllegalArgumentException("Cannot add a null key value to the view.");
				
		try {
			//Obtém o PreparedStatement.
			if (batchAddToViewStatement == null)
				batchAddToViewStatement = new AddToViewStatement();
			// One insert statement is kept per subset, so a single batch can add to several views.
			if (!batchAddToViewStatement.isInitialized(subset))
				batchAddToViewStatement.initStatement(subset);
			prepStmt = batchAddToViewStatement.getPreparedStatement(subset);

			//Preenche o id no statement.
			prepStmt.setLong(1, (Long)keyValue);
			
			//Executa o insert.
			int insertCount = prepStmt.executeUpdate();
			getSaveSummaries().getById(subset.getElement().getId()).addInsertCount(insertCount);
			
			commitRowCount++;
			if (commitRowCount > maxCommitRowCount) {
				commitTrans();
				commitRowCount = 0;
			}
		} catch(SQLException ex) {
			throw new RuntimeException("Erro no comando SQL.", ex);
		}
	}
	
	/**
	 * Executa o commit da transação caso os comandos de gravação do elemento 
	 * 	tenham sido inicializados. -
	 * @param element Elemento. -
	 */
	void commitElement(Element element) {
		// The commit happens only when this manager has prepared save statements for the element.
		if (saveElementStatements != null && saveElementStatements.isInitialized(element))
			commitTrans();
	}
	
	@Override
	protected Object doSaveElement(ElementData elementData, boolean insertOnly) {
		Object result;
		Object elementLock = ElementTransactionManager.getElementLocK(elementData.getElement());
		// The whole lookup-then-insert sequence runs under the element's lock, so two saves of the
		// same element cannot both miss the lookup and insert duplicates.
		synchronized(elementLock) {
			if (saveElementStatements == null) {
				saveElementStatements = new SaveElementStatements();
			}
			if (!saveElementStatements.isInitialized(elementData.getElement())) {
				saveElementStatements.initStatements(elementData);
			}
			
			Long idValue = 0L;
		
			ElementTransactionManager.commitElement(this, elementData.getElement());
		
			//Obtém o id do elemento a partir dos valores dos campos chave.
			idValue = obtainPkValueFromElementDataKeyFields(elementData);
			// A null id means every key field is empty. Nothing is written and null is returned to
			// the caller.
			if (idValue == null) {
				//Não é possível inserir o elemento se todos os campos que compõem o índice são vazios.
				return null;
			}
			// Zero is the lookup's "no row found" value, so the element is inserted. A real id
			// leads to an update, unless insertOnly is set, in which case the existing row is left
			// as it is.
			if (idValue == 0) {
				idValue = insertElementData(elementData);
			} else if (!insertOnly) { 
				updateElementData(elementData, idValue);
			}
			
			commitRowCount++;
			if (commitRowCount > maxCommitRowCount) {
				commitTrans();
				commitRowCount = 0;
			}
			
			result = idValue;
		}
	
		return result;
	}
	
	@Override
	protected Object doInsertElement(ElementData elementData) {
		if (saveElementStatements == null)
			saveElementStatements = new SaveElementStatements();
		if (!saveElementStatements.isInitialized(elementData.getElement()))
			saveElementStatements.initStatements(elementData);
		
		Long idValue = insertElementData(elementData);
		
		commitRowCount++;
		if (commitRowCount > maxCommitRowCount) {
			commitTrans();
			commitRowCount = 0;
		}
		
		return idValue;
	}
	
	private Long insertElementData(ElementData elementData) {
		PreparedStatement prepStmt = null;
		try {
			int paramIndex = 1;
			prepStmt = saveElementStatements.getInsertAutoPkStatement(elementData.getElement());
			ListMap<? extends ElementField> fields = elementData.getAvailableFields(
				Element.FieldScope.PERSISTED);
			for(ElementField field: fields) {
				try {
					provider.setStatementParameterValue(prepStmt, paramIndex, field, 
						elementData.getFieldValue(field));
					paramIndex++;
				} catch(Exception ex) {
					throw new Exception("Erro na gravação do campo '" + field.getName() + "'.", ex);
				}
			}
			
			//Executa o insert.
			int insertCount = prepStmt.executeUpdate();
			getSaveSummaries().getById(elementData.getElement().getId()).addInsertCount(insertCount);
			
			//Obtém o id criado automaticamente pelo database.
			resultSet = prepStmt.getGeneratedKeys();
			if (resultSet.next()) {
				return resultSet.getLong(1);
			} else {
				throw new Exception("A operação de insert não retornou a chave primária criada automaticamente.");
			}
		} catch(Exception ex) {
			throw new RuntimeException("Erro na operação de insert do elemento '" + 
				elementData.getElement().getName() + "'.", ex);
		} finally {
			closeResultSet();
		}
	}
	
	private void updateElementData(ElementData elementData, Object keyValue) {
		PreparedStatement prepStmt = null;
		try {
			List<? extends ElementField> persistedFields = elementData.getAvailableFields(Element.FieldScope.PERSISTED);
			List<? extends ElementField> persistedNonKeyFields = ElementFieldUtil.getNonKeyFields(persistedFields);
			//Executa o update a não ser que não possua campos não-chave para atualizar.
			if (persistedNonKeyFields.size() > 0) {
				prepStmt = saveElementStatements.getUpdateStatement(elementData.getElement());
				int paramIndex = 1;
				for (ElementField field : persistedNonKeyFields) {
					try {
						provider.setStatementParameterValue(prepStmt, paramIndex, field, elementData.getFieldValue(field));
						paramIndex++;
					} catch(Exception ex) {
						throw new StorageException("Erro na gravação do campo '" + field.getName() + "': " + 
							ex.getMessage());
					}
				}

				// The id is always bound last, after the non-key values.
				prepStmt.setLong(paramIndex, (Long) keyValue);
				int updateCount = prepStmt.executeUpdate();
				getSaveSummaries().getById(elementData.getElement().getId()).addUpdateCount(updateCount);
			}
		} catch(Exception ex) {
			throw new RuntimeException("Erro na operação de update do elemento '" + 
				elementData.getElement().getName() + "'.", ex);
		}
	}
	
	private Long obtainPkValueFromElementDataKeyFields(ElementData elementData) {
		PreparedStatement prepStmt = null;
		try {
			List<ElementField> persistedKeyFields = elementData.getAvailableKeyFields(Element.FieldScope.PERSISTED);
						
			//Se todos os campos chave estão vazios, não é possível inserir o elemento.
			boolean allKeysAreNull = true;
			// The element is skipped only when all key fields are null. A single non-null key
			// field is enough to run the lookup.
			for(ElementField field: persistedKeyFields) {
				if (elementData.getFieldValue(field) != null) {
					allKeysAreNull = false;
					break;
				}
			}
			if (allKeysAreNull)
				return null;
			
			prepStmt = saveElementStatements.getObtainPkValueStatement(elementData.getElement());
			
			int paramIndex = 1;
			for(ElementField field: persistedKeyFields) {
				try {
					provider.setStatementParameterValue(prepStmt, paramIndex, field, 
						elementData.getFieldValue(field));
					
					paramIndex++;
				} catch(Exception ex) {
					// The error message lists every key field with its value. For example, fields
					// code=7 and year=null produce ['code'='7','year'='null'].
					StringBuilder debugMsg = new StringBuilder();
					debugMsg.append('[');
					String separator = "";
					for(ElementField fieldD: persistedKeyFields) {
						debugMsg.append(separator);
						debugMsg.append("'");
						debugMsg.append(fieldD.getName());
						debugMsg.append("'='");
						debugMsg.append(elementData.getFieldValue(fieldD));
						debugMsg.append("'");
						separator = ",";
					}
					debugMsg.append(']');
					throw new StorageException("Erro na definição do campo '" + field.getName() + 
						"': " + ex.getMessage() + " " + debugMsg.toString());
				}
			}
			
			//Obtém o id do elemento a partir dos valores dos campos chave fornecidos.
			resultSet = prepStmt.executeQuery();
			// No matching row yields 0, which doSaveElement treats as "insert".
			if (resultSet.next())
				return resultSet.getLong(1);
			else
				return 0L;
		} catch(Exception ex) {
			throw new RuntimeException("Erro na obtenção do ID do elemento '" +
				elementData.getElement().getName() + "'.", ex);
		} finally {
			closeResultSet();
		}
	}
	
	@Override
	protected void doDeleteAllElements(Element element) {
		JdbcElementTable table = getState().getElementTables().getById(element.getId());
		deleteAllFromTable(table);
	}

	@Override
	protected void doClearSubset(Subset subset) {
		JdbcSubsetTable table = getState().getSubsetTables().getById(subset.getId());
		deleteAllFromTable(table);
	}
	
	/**
	 * Executa o comando para remover todos os registros da tabela. -
	 * @param table Tabela. - 
	 */
	private void deleteAllFromTable(JdbcTable table) {
		String sql = provider.getSqlBuilder().getDeleteAllSql(table);
		
		try {
			// Any earlier shared statement is closed before the field is replaced, so it is not
			// left open.
			closeStatement();
			statement = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT);
			
			statement.execute(sql);
		} catch (Exception ex) {
			throw new RuntimeException("Erro na remoção de todos os dados da tabela '" + table.getName() + 
				"'.", ex);
		} finally {
			closeStatement();
		}
	}

	@Override
	protected void doStartEmbeddedStorage() {
		init();
		
		provider.startEmbeddedStorage();
	}

	@Override
	protected void doShutdownEmbeddedStorage() {
		init();
		
		provider.shutdownEmbeddedStorage();
	}
	
	@Override
	protected void doCreateStorage() {
		init();
		
		provider.createStorage();
		getState().setStorageName(getContext().getModel().getPersistenceName());
		getContext().notifyModelStateChange();
	}
	
	@Override
	protected void doRemoveStorage() {
		init();
		
		provider.removeStorage();
	}
	
	@Override
	protected void doUpdateStorageName() {
		init();
		
		String storageName = getState().getStorageName();
		if (storageName == null || storageName.isEmpty()) {
			getState().setStorageName(getContext().getModel().getPersistenceName());
			getContext().notifyModelStateChange();
		} else if(!storageName.equals(getContext().getModel().getPersistenceName())) {
			// An empty stored name is simply set, while a different stored name causes the storage
			// to be renamed before the state is updated.
			provider.renameStorage(storageName, getContext().getModel().getPersistenceName());
			getState().setStorageName(getContext().getModel().getPersistenceName());	
			getContext().notifyModelStateChange();
		}
	}

	@Override
	protected void doVerify() {
		init();
		try {
			// Opening and immediately closing a connection checks that the storage can be reached.
			try (Connection conn = getNewDatabaseConnection()) {
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void doBackup(File backupDirectory) {
		provider.backup(connection, backupDirectory);
	}

	@Override
	protected void doOptimizeElement(Element element) throws StorageException {
		JdbcElementTable table = getState().getElementTables().getById(element.getId());
		if (table == null)
			throw new RuntimeException("There is no table for element '" + element.getName() + "'.");
		
		logger.log(Level.FINE, "Iniciando otimização da tabela ''{0}''", table.getName());

		try {
			closeStatement();
			statement = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT);

			logger.log(Level.FINE, "Removendo colunas não utilizadas da tabela ''{0}''", table.getName());
			provider.dropTableUnusedColumns(statement, table);

			if (provider.isCompressable()) {
				logger.log(Level.FINE, "Comprimindo tabela ''{0}''", table.getName());
				provider.compressTable(statement, table);
			}

			logger.log(Level.FINE, "Removendo a constraint da chave primária da tabela ''{0}''", table.getName());
			try {
				provider.dropConstraint(statement, table, table.getPkConstratintName());
			} catch(RuntimeException ex) {
				//Tenta remover a chave primária baseado no nome obtido no database.
				logger.log(Level.WARNING, ex.getMessage(), ex);
				// If dropping by the stored constraint name fails, the name actually held by the
				// database is looked up. If that name is the same as the stored one, the original
				// failure is rethrown. If no constraint exists, the primary key is simply added
				// below.
				String pkConstraintName = provider.getPkConstraintName(statement, table);
				if (pkConstraintName != null) {
					if (pkConstraintName.equals(table.getPkConstratintName()))
						throw ex;
					
					logger.log(Level.WARNING, "Removendo chave primária obsoleta '" + 
						pkConstraintName + "' do elemento '" +
						element.getName() + "'");
					
					provider.dropConstraint(statement, table, pkConstraintName);
				} else {
					logger.log(Level.WARNING, "A chave primária da tabela ''{0}'' não existe e será criada agora.", table.getName());
				}				
			}

			logger.log(Level.FINE, "Adicionando a constraint da chave primária da tabela ''{0}''", table.getName());
			provider.addPkConstraint(statement, table);
			
			if (table.getModificationDateColumn() != null) {
				logger.log(Level.FINE, "Verificando se existe o índice de data de atualização da tabela ''{0}''", 
					table.getName());
				if (provider.checkIndexExists(statement, table, table.getModificationDateIndexName())) {
					logger.log(Level.FINE, "Removendo o índice de data de atualização da tabela ''{0}''", 
						table.getName());
					provider.dropIndex(statement, table, table.getModificationDateIndexName());
				} else {
					logger.log(Level.WARNING, 
						"O índice ''{0}'' da tabela ''{1}'' não existe e será criado agora pela tarefa de otimização do modelo.",
						new Object[] {table.getModificationDateIndexName(), table.getName()});
				}
				logger.log(Level.FINE, "Criando o índice de data de atualização da tabela ''{0}''", table.getName());
				provider.createIndex(statement, table, table.getModificationDateIndexName(), 
					Collections.singletonList(table.getModificationDateColumn()), false);
			}
			
			//Remove e recria o índice dos campos chave.
			try {
				// A missing unique index is only logged, so the index can still be created
				// afterwards.
				logger.log(Level.FINE, "Removendo o índice único dos campos chave da tabela ''{0}''", table.getName());
				provider.dropIndex(statement, table, table.getUniqueIndexName());
			} catch (Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
			List<JdbcColumn> uniqueIndexColumns = new ArrayList<>();
			for(ElementField field: ElementFieldUtil.getKeyFields(element.getFields(Element.FieldScope.PERSISTED))) {
				uniqueIndexColumns.add(table.getColumns().getById(field.getId()));
			}
			boolean uniqueIndexIsSingleObjectField = uniqueIndexColumns.size() == 1 && 
				uniqueIndexColumns.get(0).getType() == FieldType.OBJECT;
			logger.log(Level.FINE, "Criando o índice único dos campos chave da tabela ''{0}''", table.getName());
			provider.createIndex(statement, table, 
				table.getUniqueIndexName(), uniqueIndexColumns, true);
			
			//Garante que exista um índice para cada coluna do tipo objeto.
			for(JdbcColumn column: table.getColumns()) {
				if (column.getType() == FieldType.OBJECT && column.getField() instanceof LinkField) {
					boolean isUniqueKeyColumn = uniqueIndexIsSingleObjectField && uniqueIndexColumns.get(0).getFieldId()
						.equals(column.getFieldId());
					logger.log(Level.FINE, 
						"Verificando se existe o índice do campo objeto ''{0}'' da tabela ''{1}''",
						new Object[] {column.getName(), table.getName()});
					if (provider.checkIndexExists(statement, table, column.getObjectIndexName())) {
						try {
							logger.log(Level.FINE, 
								"Removendo o índice do campo objeto ''{0}'' da tabela ''{1}''",
								new Object[] {column.getName(), table.getName()});
							provider.dropIndex(statement, table, column.getObjectIndexName());
						} catch(Exception ex) {
							logger.log(Level.SEVERE, ex.getMessage(), ex);
						}
					} else if (!isUniqueKeyColumn) {
						logger.log(Level.WARNING, 
							"O índice ''{0}'' do campo objeto ''{1}'' da tabela ''{2}'' não existe e será criado agora.",
							new Object[] {column.getObjectIndexName(), column.getName(), table.getName()});
					}
					// A link column that is the only key column gets no separate index, because
					// the unique index covers it.
					if (!isUniqueKeyColumn) {
						logger.log(Level.FINE, 
							"Criando o índice do campo objeto ''{0}'' da tabela ''{1}''", 
								new Object[] {column.getName(), table.getName()});
						provider.createIndex(statement, table, column.getObjectIndexName(), 
							Collections.singletonList(column), false);
					}
				}
			}

		} finally {
			closeStatement();
			logger.log(Level.FINE, "Término da otimização da tabela'" + table.getName() + "'.");

		}
	}

	@Override
	public boolean isBackupable() {
		checkOpen();
		
		return provider.isBackupable();
	}
}
