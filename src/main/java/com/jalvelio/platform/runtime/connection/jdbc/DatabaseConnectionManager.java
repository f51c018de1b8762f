package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.DatabaseConnection;

/**
 * JDBC module manager for SQL databases.
 *
 * @param <T> The Java class of the database connection.
 */
public abstract class DatabaseConnectionManager<T extends DatabaseConnection> extends JdbcConnectionManager<T> {

    // --------------------------------------------------------------------------------------------
    // Protected methods
    // --------------------------------------------------------------------------------------------

    @Override
    protected JdbcConnectionProvider newJdbcConnectionProvider() {

        // Picks the driver-specific provider from the database type. Several types share one
        // provider: Greenplum uses the PostgreSQL one, and Aurora and Cloud SQL use the MySQL one.
        switch (getJdbcConnection().getDatabaseType()) {

            case DERBY:
                return new NetworkDerbyConnectionProvider();

            case DERBY_EMBEDDED:
                return new EmbeddedDerbyConnectionProvider();

            case ORACLE:
                return new OracleConnectionProvider();

            case POSTGRESQL:
            case PIVOTAL_GREENPLUM:
                return new PostgreSqlConnectionProvider();

            case TERADATA:
                return new TeradataConnectionProvider();

            case MYSQL:
            case AMAZON_AURORA:
            case GOOGLE_CLOUD_SQL:
                return new MySqlConnectionProvider();

            case SQL_SERVER:
                return new SqlServerConnectionProvider();

            case JTDS:
                return new JtdsConnectionProvider();

            // Any database type without a case above fails here, so adding a type needs a case in
            // this switch.
            default:
                throw new RuntimeException("Unsupported DatabaseType: " + getJdbcConnection().getDatabaseType());
        }
    }

    /**
     * @return the database host or IP address.
     */
    public abstract String getHost();

    /**
     * @return the database port number.
     */
    public abstract Integer getPort();

    /**
     * @return the database name.
     */
    public abstract String getDatabaseName();

    /**
     * @return SQL to execute after a successful logon.
     */
    public abstract String getAfterLogonSql();
}
