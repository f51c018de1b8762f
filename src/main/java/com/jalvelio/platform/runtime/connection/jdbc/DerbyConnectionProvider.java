/*
 * Holds the settings shared by Derby providers: the client driver class name, the Derby storage
 * provider, double-quoting of names, and splitting "schema.table" strings into SqlTable values.
 * Subclasses supply the connection strings.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.jdbc.DerbyStorageProvider;

import java.security.InvalidParameterException;

/**
 * Base JDBC connection provider for Derby databases.
 *
 */
public abstract class DerbyConnectionProvider extends DatabaseConnectionProvider {

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    @Override
    public String getJdbcDriverClassName() {
        return "org.apache.derby.jdbc.ClientDriver";
    }

    @Override
    public String getJdbcStorageProviderClassName() {
        return DerbyStorageProvider.class.getName();
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        // Wraps the whole string in double quotes as one name, e.g. orders becomes "orders".
        return '"' + sql + '"';
    }

    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";
        // split takes a regex, so the dot must be escaped. "APP.ORDERS" gives two parts, "ORDERS"
        // gives one, and "A.B.C" gives three, which is rejected below. The catalog stays empty in
        // every accepted case.
        String[] splitString = dbTable.split("\\.");
        if (splitString.length == 2) {
            schema = splitString[0];
            table = splitString[1];
        }
        else if (splitString.length == 1) {
            // With a single part there is no schema, and it is given as null rather than as the
            // empty string it started with.
            schema = null;
            table = splitString[0];
        }
        else {
            throw new InvalidParameterException(RuntimeBundle.getString("DerbyConnectionProvider.MESSAGE_ERROR_INVALID_TABLE_FORMAT"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }
}
