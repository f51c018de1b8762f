/*
 * Runs one SQL text on a configured JDBC connection and returns either a query's column
 * descriptions and rows or a statement's update count. It finds the connection by id in the
 * context model, gets a manager for it from ManagerFactory, and opens a connection and a statement
 * of the forward read-only type. Each value is read through SqlValueUtil, using the field type
 * that the manager maps from the column's SQL type. JDBC failures are rethrown as
 * RuntimeException. In finally, the result set, statement and connection are each closed, and any
 * close failure is logged rather than thrown.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "SqlCommandOperation", type = "OperationExecutor")
public class SqlCommandExecutor extends AbstractOperationExecutor<SqlCommandOperation, SqlCommandResult> implements OperationExecutor<SqlCommandOperation, SqlCommandResult> {

    private static final Logger logger = Logger.getLogger(SqlCommandExecutor.class.getName());

    private final int DEFAULT_DECIMAL_CASES = 2;

    public SqlCommandExecutor() {

    }

    @Override
    public SqlCommandResult execute() {
        // An id that matches no connection in the model is an error, not an empty result.
        JdbcConnection jdbcConnection = getContext().getModel().getConnections().getJdbcConnections().getById(getOperation().getJdbcConnectionId());
        if (jdbcConnection == null) {
            throw new RuntimeException("Unknown JDBC connection id: " + getOperation().getJdbcConnectionId());
        }
        JdbcConnectionManager jdbcConnectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(jdbcConnection);
        jdbcConnectionManager.setContext(getContext());


        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            //EXECUTE SQL COMMAND
            connection = jdbcConnectionManager.getNewDatabaseConnection();
            // The forward read-only type is requested even for updates, because whether the SQL
            // returns rows is only known after execute; providers such as the SQL Server one
            // override getNewSqlStatement for this type.
            statement = jdbcConnectionManager.getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
            // Per JDBC, execute returns true when the first result is a ResultSet and false for an
            // update count or no result.
            boolean isResultSet = statement.execute(getOperation().getSql());
            if (isResultSet) {
                resultSet = statement.getResultSet();
                // This call already moves to the first row, so the row loop below must read before
                // it advances; a query with no rows gives two empty lists.
                if (!resultSet.next()) {
                    return new SqlCommandResult(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
                }
                
                ResultSetMetaData md = resultSet.getMetaData();
                List<SqlColumn> columns = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String aliasColumnName = md.getColumnLabel(i).trim();
                    String physicalColumnName = md.getColumnName(i).trim();
                    String columnName = null;
                    // The label, which is the alias if one is given, wins over the physical column
                    // name unless it is blank.
                    if (aliasColumnName == null || aliasColumnName.trim().isEmpty()) {
                        columnName = physicalColumnName;
                    } else {
                        columnName = aliasColumnName;
                    }
                    int columnSize = md.getColumnDisplaySize(i);
                    // A VARCHAR column with display size 50 is shown as VARCHAR(50).
                    String columnType = SqlColumnUtil.getColumnTypeDisplayText(md.getColumnTypeName(i), columnSize);
                    FieldType fieldType = jdbcConnectionManager.getFieldTypeForSqlType(md.getColumnType(i));

                    //FORMAT OUTPUT FOR NUMBER FIELDS (DEFAULT DECIMALS)
                    int fieldSize = 0;
                    // Number columns report the fixed decimal count of 2 as their size instead of
                    // the metadata precision.
                    if (fieldType == FieldType.NUMBER) {
                        fieldSize = DEFAULT_DECIMAL_CASES;
                    } else {
                        fieldSize = md.getPrecision(i);
                    }
                    columns.add(new SqlColumn(columnName, columnType, fieldType, fieldSize));
                }

                List<Object[]> valuesList = new ArrayList<>();
                int row = 0;
                // The loop stops when rows run out or the row count reaches the maximum; with a
                // maximum of 3 and 10 rows, row reaches 3 and the loop ends with 3 rows. A maximum
                // of 0 or less still returns the first row.
                do {
                    Object[] values = new Object[columns.size()];
                    for (int i = 0; i < columns.size(); i++) {
                        // JDBC columns are 1-based, so list position i reads column i + 1.
                        values[i] = SqlValueUtil.getResultSetValue(resultSet, i + 1, columns.get(i).getFieldType());
                    }
                    valuesList.add(values);

                    row++;
                } while (resultSet.next() && row < getOperation().getMaxRowCount());
                return new SqlCommandResult(columns, valuesList);

            }
            
            // Reached only when execute reported no ResultSet.
            return new SqlCommandResult(statement.getUpdateCount());
        } catch (JdbcException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            // Each close has its own try, so a failure on the result set does not stop the
            // statement or connection from being closed.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            try {
                if (connection != null) {
                    // The connection goes back through the manager rather than being closed
                    // directly.
                    jdbcConnectionManager.closeConnection(connection);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }

        }
    }

}
