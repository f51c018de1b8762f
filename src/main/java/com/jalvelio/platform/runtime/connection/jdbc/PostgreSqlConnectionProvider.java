package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.jdbc.PostgreSqlStorageProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PostgreSqlConnectionProvider extends DatabaseConnectionProvider {

    private static final int FETCH_SIZE = 1000;

    public PostgreSqlConnectionProvider() {

    }

    @Override
    public String getJdbcDriverClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getJdbcStorageProviderClassName() {
        return PostgreSqlStorageProvider.class.getName();
    }

    @Override
    public String getDatabaseConnectionString() {
        return "jdbc:postgresql://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "/" + getJdbcConnectionManager().getDatabaseName();
    }

    @Override
    public String getServerConnectionString() {
        // Server-level connections go through the "postgres" database, not the configured one.
        return "jdbc:postgresql://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "/postgres";
    }

    @Override
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        // Only forward, read-only selects get batched fetching; other operations use the default
        // statement.
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                // Fetch size only takes effect with auto-commit disabled
                con.setAutoCommit(false);
                // Auto-commit stays off on this connection after the call, so the caller owns
                // ending the transaction.
                PreparedStatement pst = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // Rows arrive in batches of 1000 instead of the whole result being loaded at once.
                pst.setFetchSize(FETCH_SIZE);
                return pst;
            } catch (SQLException ex) {
                throw new JdbcException(ex.getMessage(), ex);
            }
        } else {
            return super.getNewSqlPreparedStatement(con, sql, operationType);
        }
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        return "\"" + sql + "\"";
    }

    @Override
    public SqlTable getSqlTable(String dbTable) {
        // The driver takes the catalog as the database name and matches no table for "", so
        // schema.table and table use the configured database; a one-part name has a null schema,
        // which matches any schema.
        String catalog = getJdbcConnectionManager().getDatabaseName();
        String schema = null;
        String table = "";

        // Names are kept as given, with no case folding. Three parts, as the table list gives
        // them, are database.schema.table.
        String splitString[] = dbTable.split("\\.");
        if (splitString.length == 3) {
            catalog = splitString[0];
            schema = splitString[1];
            table = splitString[2];
        } else if (splitString.length == 2) {
            schema = splitString[0];
            table = splitString[1];
        } else if (splitString.length == 1) {
            table = splitString[0];
        } else {
            // Four or more dot-separated parts are rejected.
            throw new RuntimeException(RuntimeBundle.getString("PostgreSqlConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }

}
