/*
 * Supplies the parent connection provider with SQL Server specifics: the driver class, the storage
 * provider class, URLs with the database as a databaseName property, bracket quoting, and
 * table-name parsing. The constructor turns on the parent's connection pool. For the forward
 * read-only operation type, both plain and prepared statements are created with a driver-specific
 * result-set type and read-only concurrency, while all other operation types go to the parent.
 * Table names may have one to three dot-separated parts, and the configured database name fills in
 * the catalog when it is omitted; no case folding is applied.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.jdbc.SqlServerStorageProvider;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlServerConnectionProvider extends DatabaseConnectionProvider {

    public SqlServerConnectionProvider() {
        // Runs in the constructor, so pooling is on for every instance before any connection is
        // requested.
        super.enableConnectionPool();
    }

    @Override
    public String getJdbcDriverClassName() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
    public String getJdbcStorageProviderClassName() {
        return SqlServerStorageProvider.class.getName();
    }

    @Override
    public String getDatabaseConnectionString() {
        return "jdbc:sqlserver://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + ";databaseName=" + getJdbcConnectionManager().getDatabaseName() + ";";
    }

    @Override
    public String getServerConnectionString() {
        // No databaseName property, so the server picks the login's default database.
        return "jdbc:sqlserver://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + ";";
    }

    @Override
    public Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        // SqlCommandExecutor asks for this type when it runs free SQL text.
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                // 2004 is a driver-specific result set type
                return con.createStatement(2004, ResultSet.CONCUR_READ_ONLY);
            } catch (SQLException ex) {
                // The driver's SQLException is passed on as a JdbcException with the same message
                // and cause.
                throw new JdbcException(ex.getMessage(), ex);
            }
        } else {
            return super.getNewSqlStatement(con, operationType);
        }
    }

    @Override
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        // The same rule as for plain statements, but applied to prepared statements.
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                // 2004 is a driver-specific result set type
                return con.prepareStatement(sql, 2004, ResultSet.CONCUR_READ_ONLY);
            } catch (SQLException ex) {
                throw new JdbcException(ex.getMessage(), ex);
            }
        } else {
            return super.getNewSqlPreparedStatement(con, sql, operationType);
        }
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        // The name is wrapped in brackets as given; orders becomes [orders].
        return "[" + sql + "]";
    }

    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";

        String splitString[] = dbTable.split("\\.");
        // sales.dbo.orders sets the catalog, schema and table directly.
        if (splitString.length == 3) {
            catalog = splitString[0];
            schema = splitString[1];
            table = splitString[2];
        } else if (splitString.length == 2) {
            // dbo.orders uses the configured database as catalog.
            catalog = getJdbcConnectionManager().getDatabaseName();
            schema = splitString[0];
            table = splitString[1];
        } else if (splitString.length == 1) {
            catalog = getJdbcConnectionManager().getDatabaseName();
            // A bare table name gets a null schema rather than an empty string.
            schema = null;
            table = splitString[0];
        } else {
            // Four or more parts, or input that splits into none such as a lone dot, is rejected
            // with an unchecked InvalidParameterException.
            throw new InvalidParameterException(RuntimeBundle.getString("SqlServerConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }

}
