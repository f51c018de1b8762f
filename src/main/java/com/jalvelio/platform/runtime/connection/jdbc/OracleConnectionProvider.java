/*
 * Supplies the parent connection provider with what it needs for an Oracle database: the driver
 * class, the storage provider class, thin-driver URLs built from the connection manager's host,
 * port and database name, double-quote quoting, and table-name parsing. Booleans are handled as
 * integers in two places, the declared SQL type and the bound parameter value, so those two
 * overrides must change together. Table names are upper-cased and split into schema and table,
 * with the login user as the default schema.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.jdbc.OracleStorageProvider;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class OracleConnectionProvider extends DatabaseConnectionProvider {

    @Override
    public String getJdbcDriverClassName() {
        return "oracle.jdbc.OracleDriver";
    }

    @Override
    public String getJdbcStorageProviderClassName() {
        return OracleStorageProvider.class.getName();
    }

    @Override
    public String getDatabaseConnectionString() {
        // With host db1, port 1521 and database sales this gives
        // jdbc:oracle:thin:@//db1:1521/sales.
        return "jdbc:oracle:thin:@//" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "/" + getJdbcConnectionManager().getDatabaseName();
    }

    @Override
    public String getServerConnectionString() {
        // The same URL without the trailing database name.
        return "jdbc:oracle:thin:@//" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort();
    }

    @Override
    public int getSqlTypeForFieldType(FieldType fieldType) {
        if (fieldType == FieldType.BOOLEAN) {
            // Matches setStatementParameterValue, which binds BOOLEAN values as 1 or 0.
            return Types.INTEGER;
        }
        return super.getSqlTypeForFieldType(fieldType);
    }

    /**
     * Sets the parameter value to the prepared statement. Non-null BOOLEAN
     * values are stored as integers (1 or 0); everything else is handled by
     * the default implementation.
     */
    @Override
    public void setStatementParameterValue(PreparedStatement prepStatement, int parameterIndex, FieldType fieldType, Object value) throws SQLException {
        if (fieldType == FieldType.BOOLEAN && value != null) {
            Integer integerValue = ((Boolean) value) ? 1 : 0;
            prepStatement.setInt(parameterIndex, integerValue);
        } else {
            super.setStatementParameterValue(prepStatement, parameterIndex, fieldType, value);
        }
    }

    @Override
    public String formatSqlQualifiedName(String sql) {
        // The name is wrapped as given; orders becomes "orders".
        return "\"" + sql + "\"";
    }

    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";

        // Upper-casing happens before the split, so the schema and the table both come out upper
        // case.
        dbTable = dbTable.toUpperCase();
        String splitString[] = dbTable.split("\\.");
        if (splitString.length == 2) {
            schema = splitString[0];
            table = splitString[1];
        } else if (splitString.length == 1) {
            // A bare table name takes the connection's user name as schema, for example app.orders
            // resolves as APP and ORDERS.
            schema = getJdbcConnectionManager().getUserName().toUpperCase();
            table = splitString[0];
        } else {
            // Reached for three or more parts, or for an input such as a lone dot that splits into
            // no parts.
            throw new RuntimeException(RuntimeBundle.getString("OracleConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }

}
