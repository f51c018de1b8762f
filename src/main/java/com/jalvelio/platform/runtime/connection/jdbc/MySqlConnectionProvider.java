/*
 * Supplies the MySQL Connector/J settings: the driver class, URLs built from the manager's host,
 * port and database name, backtick quoting, and parsing of table names as catalog.table with no
 * schema level. Forward-only, read-only statements get a streaming fetch size, and other operation
 * types go to the superclass.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * MySql Connection Provider
 */
public class MySqlConnectionProvider extends DatabaseConnectionProvider {

    // Fetch size used for forward-only, read-only selects
    private static final int FETCH_SIZE_MYSQL = Integer.MIN_VALUE;
    
    @Override
    public String getJdbcDriverClassName() {
        return "com.mysql.jdbc.Driver";
    }
    
    @Override
    public String getJdbcStorageProviderClassName() {
        return null;
    }
    
    @Override
    public String getDatabaseConnectionString() {
        // Only the database URL adds rewriteBatchedStatements=true, which lets Connector/J send a
        // batch of inserts as multi-row statements; the server URL keeps just
        // useDynamicCharsetInfo=false and has no database path.
        return "jdbc:mysql://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "/" + getJdbcConnectionManager().getDatabaseName() + 
               "?useDynamicCharsetInfo=false&rewriteBatchedStatements=true";
    }
    
    @Override
    public String getServerConnectionString() {
        return "jdbc:mysql://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + "?useDynamicCharsetInfo=false";
    }
    
    @Override
    public Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                Statement st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // Integer.MIN_VALUE on a forward-only, read-only statement makes Connector/J
                // stream rows one at a time instead of loading the whole result into memory, and
                // the connection can't run other statements until that result set is read or
                // closed.
                st.setFetchSize(FETCH_SIZE_MYSQL);
                return st;
            } catch (SQLException ex) {
                throw new JdbcException(ex.getMessage(), ex);
            }
        }

        return super.getNewSqlStatement(con, operationType);
    }

    @Override
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                PreparedStatement pst = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                pst.setFetchSize(FETCH_SIZE_MYSQL);
                return pst;
            } catch (SQLException ex) {
                throw new JdbcException(ex.getMessage(), ex);
            }
        }

        return super.getNewSqlPreparedStatement(con, sql, operationType);
    }
    
    /**
     * Formats SQL table name, if needed
     * @param sql
     * @return 
     */
    @Override
    public String formatSqlQualifiedName(String sql) {
        // For example orders becomes `orders`, since the whole argument is quoted as one
        // identifier.
        return "`" + sql + "`";
    }
        
    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";

 	// shop.orders gives catalog shop and table orders, a bare orders uses the manager's database
 	// name as catalog, and three or more parts throw.
 	String[] splitString = dbTable.split("\\.");
        if (splitString.length == 2) {
            // Schema stays empty, which DatabaseMetaData.getTables reads as tables without a
            // schema, matching how MySQL reports databases as catalogs.
            catalog = splitString[0]; schema = ""; table = splitString[1];  // We don't support schemas in MySQL
        } else if (splitString.length == 1) {
            catalog = getJdbcConnectionManager().getDatabaseName(); schema = ""; table = splitString[0];
        } else {
            throw new RuntimeException(RuntimeBundle.getString("MySqlConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }
    
}
