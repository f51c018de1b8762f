package com.jalvelio.platform.runtime.connection.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection pool so that it is not necessary to close JDBC connections after every SQL query.
 *
 */
public class ConnectionPool {

    // --------------------------------------------------------------------------------------------
    // Class members
    // --------------------------------------------------------------------------------------------

    private static final Logger logger = Logger.getLogger(ConnectionPool.class.getName());

    // --------------------------------------------------------------------------------------------
    // Instance variables
    // --------------------------------------------------------------------------------------------

    private Map<String, Connection> connections = new HashMap<>();

    // --------------------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public ConnectionPool() {
    }

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    /**
     * Gets the connection from the pool for the JDBC connection with the provided id.
     *
     * @param jdbcConnectionId The JDBC connection ID.
     *
     * @return the JDBC connection, null if the connection id is not found in the pool.
     */
    public Connection getConnection(String jdbcConnectionId) {
        // Holds at most one connection per JDBC connection id.
        return connections.get(jdbcConnectionId);
    }

    /**
     * Defines the connection to use for a JDBC connection.
     *
     * @param jdbcConnectionId The JDBC connection ID.
     * @param connection The JDBC connection.
     */
    public void putConnection(String jdbcConnectionId, Connection connection) {
        // A second call with the same id replaces the stored connection.
        connections.put(jdbcConnectionId, connection);
    }

    /**
     * Closes all database connections, committing those that are not in auto-commit mode.
     */
    public void close() {
        // Connections not in auto-commit mode are committed first, so their pending work is kept
        // rather than discarded on close.
        for (Connection connection : connections.values()) {
            try {
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
                connection.close();
            }
            catch (SQLException ex) {
                // Each connection is handled on its own. A SQLException is logged and the loop
                // moves on to the next connection. If commit fails, close is not reached for that
                // connection.
                logger.log(Level.SEVERE, "Error closing connection.", ex);
            }
        }
    }
}
