/*
 * Adds a step to connection creation for SQL database managers. Once the base class opens a
 * connection, the manager's after-logon SQL, if there is any, runs on it before the connection is
 * returned.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides JDBC connections for database JDBC connection managers.
 *
 */
public abstract class DatabaseConnectionProvider extends JdbcConnectionProvider<DatabaseConnectionManager> {

    // --------------------------------------------------------------------------------------------
    // Class members
    // --------------------------------------------------------------------------------------------

    private static final Logger logger = Logger.getLogger(DatabaseConnectionProvider.class.getName());

    @Override
    public Connection getNewDatabaseConnection() throws JdbcException {

        // The base class opens the connection, and every later step works on that connection.
        Connection connection = super.getNewDatabaseConnection();

        // Null or empty after-logon SQL skips the step, so the connection is returned exactly as
        // opened.
        if (getJdbcConnectionManager().getAfterLogonSql() != null && !getJdbcConnectionManager().getAfterLogonSql().isEmpty()) {
            // try-with-resources closes the statement whether execute succeeds or throws.
            try (Statement statement = getNewSqlStatement(connection, JdbcConnectionManager.JdbcOperationType.DEFAULT)) {
                statement.execute(getJdbcConnectionManager().getAfterLogonSql());
            }
            catch (Exception ex) {
                // The failed connection is closed instead of being returned half set up. An error
                // while closing is only logged, so the SQL failure is what the caller sees.
                try {
                    connection.close();
                }
                catch (Exception innerEx) {
                    logger.log(Level.WARNING, "Error closing connection after failing to execute after logon exception.", innerEx);
                }
                // The message names the node's afterLogonSql property by its display name and
                // keeps the original exception as cause.
                throw new JdbcException(RuntimeBundle.getString("DatabaseConnectionProvider.MESSAGE_ERROR_EXECUTING_SQL",
                        getJdbcConnectionManager().getNode().getProperties().getById("afterLogonSql").getName()), ex);
            }
        }
        return connection;
    }
}
