/*
 * Reads database rows as the input of a dataflow step, one query per record of the previous step.
 * initDataInput builds a JdbcConnectionManager from the step's JDBC connection and opens one
 * connection and one forward-only, read-only statement. Each loadDataInput gets SQL from the
 * subclass's prepareSqlQuery, runs it, wraps the ResultSet in JdbcData and resets the cursor
 * state. nextDataInput then advances that cursor, and buildOutputData copies each row plus the
 * previous step's fields into the output. All of these share the instance fields, so init must
 * precede load, load must precede next and build, and endDataInput closes the result set,
 * statement and connection.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gerenciador de processamento de entradas de dados JDBC. 
 * Contém os passos que podem ser reutilizados para um JdbcDataInputProcessor específico. 
 */
abstract class JdbcDataInputProcessor<T extends JdbcDataInput> extends DataInputProcessor<T> {

	private static final Logger logger = Logger.getLogger(JdbcDataInputProcessor.class.getName());	
	
	private JdbcConnectionManager jdbcConnectionManager;
	private Connection connection;
	private Statement statement;
	/**
	 * Holds the result of the latest loadDataInput; closeResultSet sets it back to null.
	 */
	private ResultSet resultSet = null;
    private JdbcData jdbcData;
    /**
     * Once false, nextDataInput stops calling jdbcData.next() until the next loadDataInput sets it
     * to true again.
     */
    private boolean hasNext;
    /**
     * Number of rows read from the current query so far, so the current row is 1-based; reset on
     * each load and shown in error messages.
     */
    private int dataCount;
	/**
	 * Queries run since initDataInput; used only to limit how many SQL log lines are written.
	 */
	private int totalSqlQueriesExecuted;
	
	public JdbcDataInputProcessor() {
		connection = null;
		statement = null;
		jdbcConnectionManager = null;
		jdbcData = null;
	}
	
	/**
	 * Close errors are logged, not thrown, so closeJdbcResources still goes on to close the
	 * statement and connection.
	 */
	private void closeResultSet() {
		try {
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE,ex.getMessage(),ex);
		}
	}

	private void closeStatement() {
		try {
			if (statement != null) {
				
				statement.close();
				statement  = null;
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE,ex.getMessage(),ex);
		}
	}
	
	private void closeConnection() {
		try {
			if (connection != null) {
				
				// The connection is handed back through the manager that opened it rather than
				// closed directly.
				jdbcConnectionManager.closeConnection(connection);
				connection = null;
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE,ex.getMessage(),ex);
		}
	}

	private void closeJdbcResources() {
		
		// Dependent objects close first: result set, then statement, then connection.
		closeResultSet();
		closeStatement();
		closeConnection();
	}

	@Override
	protected String getCurrentPositionErrorMessage() {
		
		// After three successful nextDataInput calls on a query this gives "Erro no registro #3".
		return "Erro no registro #" + dataCount;
	}
	
	private Connection getNewSqlConnection() throws JdbcException {
		return jdbcConnectionManager.getNewDatabaseConnection();
	}
	
	private Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType cursorType) throws JdbcException {
		return jdbcConnectionManager.getNewSqlStatement(con,cursorType);
	}

	@Override
	protected void initDataInput() {

		try {

			totalSqlQueriesExecuted = 0;
			// The cast relies on the factory returning a JdbcConnectionManager for the step's JDBC
			// connection.
			jdbcConnectionManager = (JdbcConnectionManager)ManagerFactory.newInstance(getDataStep().getJdbcConnection());
			jdbcConnectionManager.setContext(getContext());		
			connection  = getNewSqlConnection();
			// This single statement is reused by every later loadDataInput.
			statement = getNewSqlStatement(connection,JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
		} catch (Exception ex) {
			throw new RuntimeException("Erro na inicialização da leitura de dados do banco de dados.", ex);
		}
	}
	
	@Override
	protected void loadDataInput(Data previousData) {

		try {

			String sql = prepareSqlQuery(previousData);
			// With a limit of N, queries 0 to N-1 log a line, query N logs the notice once, and
			// later queries log nothing.
			if (totalSqlQueriesExecuted < RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG) {
				addLog("Executando comando SQL");
			} else if (totalSqlQueriesExecuted == RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG) {
				addLog("Devido ao número excessivo de mensagens, os próximos comandos SQL executados não serão reportados.");
			}
			resultSet = executeSqlQuery(jdbcConnectionManager, statement, sql, previousData);
			// Each load replaces the cursor state, so rows from an earlier query are no longer
			// reachable.
			jdbcData = new JdbcData(resultSet);
			hasNext = true;
			dataCount = 0;			
			// Counted only after executeSqlQuery returns, so a query that throws does not count
			// toward the log limit.
			totalSqlQueriesExecuted++;
		} catch (Exception ex) {
			throw new RuntimeException("Erro na leitura de dados do banco de dados.", ex);
		}
	}
	
	protected String getSqlQuery() {
		return getDataStep().getSqlQuery();
	}
	
	protected abstract String prepareSqlQuery(Data previousData);
	
	/**
	 * Executa o comando SQL obtido de {@link #prepareSqlQuery(Data)} para o registro da etapa anterior.
	 */
	protected ResultSet executeSqlQuery(JdbcConnectionManager jdbcConnectionManager, Statement statement, String sql, Data previousData) throws SQLException, JdbcException {
		// The default runs the SQL text directly on the shared statement; previousData and the
		// manager are there for overrides.
		return statement.executeQuery(sql);
	}

	@Override
	protected void endDataInput() {

		closeJdbcResources();
	}

	@Override
	protected boolean nextDataInput() {

		if (hasNext) {
			hasNext = jdbcData.next();
			if (hasNext) {
				dataCount++;
			}
		}
		return hasNext;
	}

	@Override
	protected void buildOutputData(Data outputData,Data previousData) {

		// The row's key is set before any field values.
		outputData.setKeyValue(jdbcData.getKeyValue());
		
		for (InputField field : getDataStep().getEnabledInputFields()) {
			try {
				Object value = jdbcData.getFieldValue(field);
				outputData.setFieldValue(field, value);
			} catch (Exception ex) {
				// Wraps the failure with the field's name so the failing column is identified.
				throw new RuntimeException("Erro na leitura do campo '" + field.getName() + "'.", ex);
			}
		}
		
		// Previous-step fields are copied through unchanged, without the per-field wrapping used
		// above.
		for (Field field : getNode().getPreviousStepFields()) {
		
			Object value = previousData.getFieldValue(field);
			outputData.setFieldValue(field, value);
		}
	}
}
