/*
 * Manager for the platform's internal database. Host, port, user name and password come from
 * RuntimeConfig, with fallbacks, and are loaded in setContext. The database name is the model's
 * persistence name, and no after-logon SQL is used. setContext must therefore run before any
 * getter is called.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * JDBC module manager for the internal database.
 *
 */
@CompanionClass(classId = "InternalDatabaseConnection", type = "Manager")
public class InternalDatabaseConnectionManager extends DatabaseConnectionManager<InternalDatabaseConnection> {

    // --------------------------------------------------------------------------------------------
    // Class members
    // --------------------------------------------------------------------------------------------

    private static String host;
    /**
     * These fields are static and shared by every instance, so each setContext call reloads them
     * for all instances. Before the first call, host, userName and password are null and port is
     * 0.
     */
    private static int port;
    private static String userName;
    private static String password;

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    @Override
    public void setContext(ExecutionContext context) {
        super.setContext(context);
        // Each key falls back to its default when it is absent; for example, with no port key the
        // port is 5432.
        host = RuntimeConfig.getInstance().getString("runtime.connection.jdbc.internalDatabase.host", "localhost");
        port = RuntimeConfig.getInstance().getInt("runtime.connection.jdbc.internalDatabase.port", 5432);
        userName = RuntimeConfig.getInstance().getString("runtime.connection.jdbc.internalDatabase.userName", "appuser");
        password = RuntimeConfig.getInstance().getString("runtime.connection.jdbc.internalDatabase.password", "CHANGE_ME");
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public Integer getPort() {
        // The int is autoboxed to Integer, so this getter never returns null.
        return port;
    }

    @Override
    public String getDatabaseName() {
        // The database name comes from the model, not from RuntimeConfig, and depends on the
        // context having been set.
        return getContext().getModel().getPersistenceName();
    }

    @Override
    public String getAfterLogonSql() {
        // null makes DatabaseConnectionProvider run no SQL after logon.
        return null;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
