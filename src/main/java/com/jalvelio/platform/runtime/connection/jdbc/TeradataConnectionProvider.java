/*
 * Supplies the parent connection provider with Teradata specifics: the driver class, the storage
 * provider class, URLs with the database and port as comma-separated parameters after the host,
 * double-quote quoting, and table-name parsing. The catalog is always empty, and names are split
 * into at most schema and table, with no case folding.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.jdbc.TeradataStorageProvider;

import java.security.InvalidParameterException;

public class TeradataConnectionProvider extends DatabaseConnectionProvider {

    @Override
    public String getJdbcDriverClassName() {
        return "com.teradata.jdbc.TeraDriver";
    }

    @Override
    public String getJdbcStorageProviderClassName() {
        return TeradataStorageProvider.class.getName();
    }

    @Override
    public String getDatabaseConnectionString() {
        return "jdbc:teradata://" + getJdbcConnectionManager().getHost() + "/" + "DATABASE=" + getJdbcConnectionManager().getDatabaseName() + ",DBS_PORT=" + getJdbcConnectionManager().getPort();
    }

    @Override
    public String getServerConnectionString() {
        return "jdbc:teradata://" + getJdbcConnectionManager().getHost() + "/" + "DBS_PORT=" + getJdbcConnectionManager().getPort();
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        return "\"" + sql + "\"";
    }

    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";

        String splitString[] = dbTable.split("\\.");
        if (splitString.length == 2) {
            schema = splitString[0];
            table = splitString[1];
        } else if (splitString.length == 1) {
            // A bare table name gets a null schema rather than an empty string.
            schema = null;
            table = splitString[0];
        } else {
            // Three or more parts, or input that splits into none, is rejected.
            throw new InvalidParameterException(RuntimeBundle.getString("TeradataConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }

}
