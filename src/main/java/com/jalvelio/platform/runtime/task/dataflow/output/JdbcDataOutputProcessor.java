/*
 * Writes every record read from the step's input into a database table through one JDBC
 * connection, then emits one summary record. init opens a connection with auto-commit off,
 * resolves the qualified table name and prepares a parameterised INSERT. loadNextData drives
 * processInputDatas, which binds each record's mapped fields and either executes the row at once
 * or adds it to a batch, committing every maxCommitCount rows. commitCount, totalCount, completed
 * and resultData carry over between calls, so the flow can pause with PENDING and resume later.
 * completeInsert flushes the remainder, and end closes the statement and connection.
 */
package com.jalvelio.platform.runtime.task.dataflow.output;

import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcFieldMapping;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;
import com.jalvelio.platform.util.config.Config;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId="JdbcDataOutput", type="Manager")
public class JdbcDataOutputProcessor extends DataStepProcessor<JdbcDataOutput> {    
    /**
     * Config key whose boolean overrides the driver's own batch support; it is read in init.
     */
    private static final String KEY_BATCH_ENABLED = "runtime.task.dataflow.output.jdbcDataOutputBatchEnabled";
    private static final String KEY_MAX_COMMIT_COUNT = "runtime.task.dataflow.output.jdbcDataOutputMaxCommitCount";
    /**
     * Rows held in one transaction before a commit when no config value is set.
     */
    private static final int DEFAULT_MAX_COMMIT_COUNT = 10000;
    private static final Logger logger = Logger.getLogger(JdbcDataOutputProcessor.class.getName());
    /**
     * Commit threshold, checked before each row is bound, so a transaction holds at most this many
     * rows.
     */
    private int maxCommitCount;
    private DataAccessor inputDataAccessor;
    private PreparedStatement preparedStatement;
    private JdbcConnectionManager connectionManager;
    private Connection connection;
    private MemoryData resultData;
    /**
     * Set once completeInsert has flushed; it keeps later loadNextData calls from reading input or
     * committing again.
     */
    private boolean completed;
    /**
     * Rows committed so far; it grows only on a successful commit, so rolled-back rows are never
     * counted.
     */
    private int totalCount;
    /**
     * Rows sent in the current open transaction, reset to zero on commit or rollback; the count
     * survives a PENDING return.
     */
    private int commitCount;
    private boolean batchEnabled;
    
    @Override
    protected void init() throws DataFlowException {                
        logger.log(Level.FINE, "init()");
        Config runtimeConfig = RuntimeConfig.getInstance();
        
        maxCommitCount = runtimeConfig.getInt(KEY_MAX_COMMIT_COUNT, DEFAULT_MAX_COMMIT_COUNT);
        logger.log(Level.FINE, "maxCommitCount = {0}", maxCommitCount);
        
        // Only the first input accessor is read.
        inputDataAccessor = getInputDataAccessors().get(0);      
        totalCount = 0;
        commitCount = 0;
        try {                        
            
            connectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(getDataStep().getJdbcConnection());
            connectionManager.setContext(getContext());
            
            connection = connectionManager.getNewDatabaseConnection();
            // Auto-commit is off so that rows are grouped into transactions of up to
            // maxCommitCount and can be rolled back together.
            connection.setAutoCommit(false);                 
            // With no config value, the driver metadata decides; setting the key to false forces
            // one execute per row.
            batchEnabled = runtimeConfig.getBoolean(KEY_BATCH_ENABLED, connection.getMetaData().supportsBatchUpdates());
            logger.log(Level.FINE, "batchEnabled = {0}", batchEnabled);
                      
            SqlTable sqlTable = connectionManager.findTable(getDataStep().getDbTable());
            if (sqlTable==null)
                throw new RuntimeException("Tabela não encontrada no banco de dados.");

            // Builds catalog.schema.name and skips null or empty parts; schema "sales" and name
            // "orders" with no catalog give formatted "sales" + "." + formatted "orders".
            String tableName = "";
            if (sqlTable.getCatalog()!=null && !sqlTable.getCatalog().isEmpty())
                tableName += connectionManager.formatSqlQualifiedName( sqlTable.getCatalog() ) + ".";
            if (sqlTable.getSchema()!=null && !sqlTable.getSchema().isEmpty())
                tableName += connectionManager.formatSqlQualifiedName( sqlTable.getSchema() ) + ".";
            tableName += connectionManager.formatSqlQualifiedName( sqlTable.getName() );
                        
            String sql = "INSERT INTO " + tableName + "(";        
            String valuesString = "";

            // Columns and placeholders are built in mapping order, so mappings A and B yield
            // "(A,B) VALUES (?,?)"; binding in processInputDatas must follow the same order.
            for (int i = 0 ; i < getDataStep().getFieldMappings().size() ; i++) {
                JdbcFieldMapping fieldMapping = getDataStep().getFieldMappings().get(i);
                sql += connectionManager.formatSqlQualifiedName(fieldMapping.getTableFieldName());
                valuesString += "?";
                if (i+1 < getDataStep().getFieldMappings().size()) {
                    sql += ",";
                    valuesString += ",";
                }
            }

            sql += ") VALUES (" + valuesString + ")";

            preparedStatement = connectionManager.getNewSqlPreparedStatement(connection, sql, JdbcConnectionManager.JdbcOperationType.INSERT_UPDATE);
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização da escrita no banco de dados.", ex);
        }
        logger.log(Level.FINE, "init() completed.");
    }

    @Override
    protected void end() throws DataFlowException {
        logger.log(Level.FINE, "end()");
        try {
            // Flushes rows still open if input ended without a NOT_AVAILABLE pass; it does nothing
            // once completed is set.
            completeInsert();
            if (totalCount > 0) {
                String text = totalCount + " registros inseridos na tabela '"+ getDataStep().getDbTable() +"' da conexão '"+ getDataStep().getJdbcConnection().getName()+ "'.";
                addLog(text);
            }
        } finally {
            try {
                if (preparedStatement!=null)
                    preparedStatement.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "Error closing preparedStatement.", ex);
            }
            try {
                if (connection!=null)
                    connectionManager.closeConnection(connection);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "Error closing connection.", ex);
            }
        }
        logger.log(Level.FINE, "end() completed.");
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {                
        try {            
            // Cleared on each call so that the summary is AVAILABLE only on the call that
            // completes the insert; the next call finds completed set and resultData null, and
            // returns NOT_AVAILABLE.
            resultData = null;
            DataStatus dataStatus = processInputDatas();
            
            if (dataStatus==DataStatus.PENDING)
                return dataStatus;            
            
            if (resultData!=null)
                return DataStatus.AVAILABLE;
            else
                return DataStatus.NOT_AVAILABLE;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na escrita em banco de dados.", ex);
        }
    }

    @Override
    protected Data getData() {
        return resultData;
    }
    
    /**
     * In batch mode the queued rows are sent before the commit; with nothing queued, nothing
     * happens.
     */
    private void executeBatchAndCommit() throws SQLException {
        
        if (commitCount>0) {
            logger.log(Level.FINE, "Executing batch statement with {0} rows", commitCount);
            preparedStatement.executeBatch();
            preparedStatement.clearParameters();
            preparedStatement.clearBatch();
            
            commitTransation();      
        }
    }
    
    /**
     * Also the commit path in non-batch mode, where rows were already executed one at a time.
     */
    private void commitTransation() throws SQLException {
        
        if (commitCount>0) {
            logger.log(Level.FINE, "Committing after {0} rows", commitCount);
            connection.commit();
            totalCount += commitCount;
            // The output counter is advanced by the whole committed group at once.
            getContext().getDataFlowCounter().increaseOutputDataCount(commitCount);
            commitCount = 0;
        }
    }
    
    /**
     * Always throws, so callers stop after calling it. The message names the lost row count only
     * when it is above one; 3 gives "..., 3 registros ...".
     */
    private void throwRollbackRuntimeException(int rollbackRowCount, Exception ex) {
        StringBuilder msg = new StringBuilder();
        msg.append("Erro ao inserir registro(s) na tabela '");
        msg.append(getDataStep().getDbTable());
        msg.append("'");
        if (rollbackRowCount>1) {                                
            msg.append(", ");
            msg.append(rollbackRowCount);
            msg.append(" registros que faziam parte da mesma transação não foram inseridos.");
        } else
            msg.append(".");
        
        if (ex instanceof BatchUpdateException) {
            BatchUpdateException batchUpdateException = (BatchUpdateException) ex;
            // A batch failure can chain its underlying cause as the next exception; that message
            // is lifted into an inner cause so it appears in the chain.
            if (batchUpdateException.getNextException()!=null) {
                RuntimeException innerEx = new RuntimeException(batchUpdateException.getNextException().getMessage(), ex);
                throw new RuntimeException(msg.toString(), innerEx);    
            }
        }
        throw new RuntimeException(msg.toString(), ex);
    }
    
    private DataStatus processInputDatas() throws DataFlowException, IOException {
        
        if (completed)
            return DataStatus.NOT_AVAILABLE;
        
        DataStatus dataStatus = inputDataAccessor.loadNextData();
        int pendingCount = 0;
        while (dataStatus==DataStatus.AVAILABLE) {
            
            if (batchEnabled) {
                // The threshold is tested before the next row is bound. With maxCommitCount 10000,
                // rows 1 to 10000 are queued, and the 10001st triggers execute and commit before
                // it is added.
                if (commitCount>=maxCommitCount) {
                    try {                    
                        executeBatchAndCommit();                        
                    } catch (SQLException ex) {                        
                        logger.log(Level.FINE, "Error executing batch statement.", ex);
                        // Captured first because rollbackTransation resets commitCount to zero.
                        int rollbackRowCount = commitCount;
                        rollbackTransation();
                        throwRollbackRuntimeException(rollbackRowCount, ex);
                    }
                }
            } else {
                if (commitCount>=maxCommitCount) {
                    try {                    
                        commitTransation();
                    } catch (SQLException ex) {          
                        logger.log(Level.FINE, "Error commiting transaction.", ex);
                        throwRollbackRuntimeException(commitCount, ex);
                    }
                }
            }
                
            Data data = inputDataAccessor.getData();
            
            // JDBC parameters are 1-based and follow the column order of the INSERT built in init.
            int parameterIndex = 1;
            for (JdbcFieldMapping mapping : getDataStep().getFieldMappings()) {
            
                Object value = data.getFieldValue(mapping.getField());
                
                try {
                    
                    // Converts the record value to the column's declared type before binding.
                    value = FieldUtil.parseFieldValue(mapping.getTableFieldType(), value);
                    connectionManager.setStatementParameterValue(preparedStatement, parameterIndex, mapping.getTableFieldType(), value);
                    parameterIndex++;
                    
                } catch (SQLException ex) {
                    
                    throw new RuntimeException("Erro na configuração do' campo '"+ mapping.getTableFieldName() +"' da tabela "+getDataStep().getDbTable()+".", ex);
                }
            }
                        
            if (batchEnabled) {
                try {                    
                    preparedStatement.addBatch();
                } catch (SQLException ex) {
                    logger.log(Level.FINE, "Error adding batch to statement.", ex);
                    int rollbackRowCount = commitCount;
                    rollbackTransation();
                    throwRollbackRuntimeException(rollbackRowCount, ex);
                }
            } else {
                logger.finest("Executing statement");
                try {
                    preparedStatement.execute();
                } catch (SQLException ex) {
                    logger.log(Level.FINE, "Error executing statement.", ex);
                    int rollbackRowCount = commitCount;
                    rollbackTransation();
                    throwRollbackRuntimeException(rollbackRowCount, ex);
                }
            }            

            // pendingCount is local and limits the work done per call; commitCount spans calls
            // until a commit.
            pendingCount++;
            commitCount++;
            
            // After DATA_FLOW_MAX_COUNT_TO_PENDING rows, control returns to the caller with
            // PENDING; the open transaction and batch stay as they are for the next call.
            if (pendingCount>=RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) {
                dataStatus = DataStatus.PENDING;
                break;
            }
            
            dataStatus = inputDataAccessor.loadNextData();            
        }
        
        // Input is exhausted, so the remaining rows are flushed and the summary is built.
        if (dataStatus==DataStatus.NOT_AVAILABLE) 
            completeInsert();
        
        return dataStatus;        
    }
    
    /**
     * Failures here are only logged, so the caller can still raise the original insert error.
     */
    private void rollbackTransation() {
        
        try {
            logger.log(Level.FINE, "Rolling back transaction");
            connection.rollback();
            preparedStatement.clearParameters();
            if (batchEnabled) {
                preparedStatement.clearBatch();
                commitCount = 0;
            }
            commitCount = 0;
        } catch (Exception innerEx) {            
            logger.log(Level.SEVERE, "Error rolling back transaction.", innerEx);
        }
    }

    /**
     * Idempotent through completed. The summary is built only after the final commit succeeds, so
     * totalCount includes every committed row.
     */
    private void completeInsert() {
        
        if (completed)
            return;
        
        if (batchEnabled) {
            try {                    
                executeBatchAndCommit();                        
            } catch (SQLException ex) {                        
                logger.log(Level.FINE, "Error executing statement.", ex);
                int rollbackRowCount = commitCount;
                rollbackTransation();
                throwRollbackRuntimeException(rollbackRowCount, ex);
            }
        } else {
            try {                    
                commitTransation();
            } catch (SQLException ex) {          
                logger.log(Level.FINE, "Error commiting transaction.", ex);
                throwRollbackRuntimeException(commitCount, ex);
            }
        } 
        
        buildResultData();
        
        completed = true;
    }

    
    /**
     * Summary record holding the finish time, connection name, table name and committed row total,
     * written to the output fields chosen on the step.
     */
    private void buildResultData() {
        Date dateTime = Calendar.getInstance().getTime();
                
        resultData = new MemoryData();
        resultData.setFieldValue(getDataStep().getFieldDateTime(), dateTime);
        resultData.setFieldValue(getDataStep().getFieldConnectionName(), getDataStep().getJdbcConnection().getName());
        resultData.setFieldValue(getDataStep().getFieldTableName(), getDataStep().getDbTable());
        resultData.setFieldValue(getDataStep().getFieldTotalCount(), totalCount);
    }
}
