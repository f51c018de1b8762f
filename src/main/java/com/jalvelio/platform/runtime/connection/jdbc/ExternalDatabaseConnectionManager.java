/*
 * Manager for a user-configured external database. Host, port, database name, after-logon SQL and
 * credentials are read directly from the ExternalDatabaseConnection node, and the driver provider
 * is chosen by the inherited database-type switch.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.ExternalDatabaseConnection;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * JDBC module manager for SQL databases.
 *
 *
 */
@CompanionClass(classId = "ExternalDatabaseConnection", type = "Manager")
public class ExternalDatabaseConnectionManager extends DatabaseConnectionManager<ExternalDatabaseConnection> {

    @Override
    public String getHost() {
        return getJdbcConnection().getHost();
    }

    @Override
    public Integer getPort() {
        return getJdbcConnection().getPort();
    }

    @Override
    public String getDatabaseName() {
        return getJdbcConnection().getDatabaseName();
    }

    @Override
    public String getAfterLogonSql() {
        // A null or empty value here makes DatabaseConnectionProvider skip its after-logon SQL
        // step.
        return getJdbcConnection().getAfterLogonSql();
    }

    @Override
    public String getUserName() {
        return getJdbcConnection().getUserName();
    }

    @Override
    public String getPassword() {
        return getJdbcConnection().getPassword();
    }
}
