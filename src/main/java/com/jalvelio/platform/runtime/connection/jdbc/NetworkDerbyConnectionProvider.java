/*
 * Builds network-client Derby URLs from the manager's host, port and database name; all other
 * behaviour is inherited.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

/**
 * Network Derby Connection Provider
 */
public class NetworkDerbyConnectionProvider extends DerbyConnectionProvider {
    @Override
    public String getDatabaseConnectionString() {
        return "jdbc:derby://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "/" + getJdbcConnectionManager().getDatabaseName();
    }
    
    @Override
    public String getServerConnectionString() {
        return "jdbc:derby://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort();
    }   
}
