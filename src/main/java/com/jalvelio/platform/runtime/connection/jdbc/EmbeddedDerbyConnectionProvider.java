/*
 * Connects to an embedded Derby database stored in the execution context's database directory. The
 * path is resolved when the manager is set, so setJdbcConnectionManager must run before any
 * connection string is built; until then the path is null. The same URL serves as both the
 * database and the server connection string, and any user name and password are replaced with
 * null.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import java.sql.Connection;

/**
 * Embedded connection provider for Derby databases.
 *
 */
public class EmbeddedDerbyConnectionProvider extends DerbyConnectionProvider {

    // --------------------------------------------------------------------------------------------
    // Instance variables
    // --------------------------------------------------------------------------------------------

    private String derbyDatabasePath;

    // --------------------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public EmbeddedDerbyConnectionProvider() {
        super();
    }

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    @Override
    public void setJdbcConnectionManager(DatabaseConnectionManager jdbcConnectionManager) {
        super.setJdbcConnectionManager(jdbcConnectionManager);
        try {
            // The canonical path resolves relative parts and links. The IOException that
            // getCanonicalPath can throw, like any other failure here, is wrapped in an unchecked
            // exception after the manager has already been stored by super.
            derbyDatabasePath = jdbcConnectionManager.getContext().getDatabaseDirectory().getCanonicalPath();
        }
        catch (Exception ex) {
            throw new RuntimeException("Error defining database directory.", ex);
        }
    }

    @Override
    public String getDatabaseConnectionString() {
        // Embedded Derby has no separate server, so the database string and the server string are
        // the same.
        return getServerConnectionString();
    }

    @Override
    public String getServerConnectionString() {
        // create=true makes Derby create the database if it does not exist, and upgrade=true lets
        // it upgrade an older on-disk format. For example, path /data/db gives
        // jdbc:derby:/data/db;create=true;upgrade=true.
        return "jdbc:derby:" + derbyDatabasePath + ";create=true;upgrade=true";
    }

    @Override
    protected Connection getNewConnection(String connectionString, String userName, String password) throws JdbcException {
        // Credentials passed in by callers are ignored, and null is sent for both.
        return super.getNewConnection(connectionString, null, null);
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        return '"' + sql + '"';
    }
}
