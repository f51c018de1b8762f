/*
 * Supplies the jTDS driver settings for SQL Server: the driver class, connection URLs built from
 * the manager's host, port and database name, bracket quoting of identifiers, and parsing of
 * dotted table names into catalog, schema and table. Forward-only, read-only statements are built
 * here with a fetch size, and every other operation type is handed to the superclass.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * jTDS Connection Provider
 */
public class JtdsConnectionProvider extends DatabaseConnectionProvider{

    /**
     * Row count passed to setFetchSize on forward-only, read-only statements, a hint to the driver
     * for how many rows to fetch per round trip.
     */
    private static final int FETCH_SIZE = 1000;
    
    @Override
    public String getJdbcDriverClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }
    
    @Override
    public String getJdbcStorageProviderClassName() {
        return null;
    }
    
    @Override
    public String getDatabaseConnectionString() {
	return "jdbc:jtds:sqlserver://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() +
               "/" + getJdbcConnectionManager().getDatabaseName() + ";useCursors=true";
    }
    
    @Override
    public String getServerConnectionString() {
        return "jdbc:jtds:sqlserver://" + getJdbcConnectionManager().getHost() + ":" + getJdbcConnectionManager().getPort() + ";useCursors=true";
    }
    
    @Override
    public Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        if (operationType == JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY) {
            try {
                Statement st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                st.setFetchSize(FETCH_SIZE);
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
                pst.setFetchSize(FETCH_SIZE);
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
        // The whole argument is wrapped once, so Orders becomes [Orders] and a dotted name becomes
        // a single bracketed identifier.
        return "[" + sql + "]";
    }    
    
    @Override
    public SqlTable getSqlTable(String dbTable) {
        String catalog = "";
        String schema = "";
        String table = "";

        // The dot is escaped because split takes a regex. db.dbo.Orders gives catalog db and
        // schema dbo, dbo.Orders takes the catalog from the manager's database name, and a name
        // with four parts, or made only of dots, throws.
        String[] splitString = dbTable.split("\\.");
        if (splitString.length == 3) {
            catalog = splitString[0];
            schema = splitString[1];
            table = splitString[2];
        } else if (splitString.length == 2) {
            catalog = getJdbcConnectionManager().getDatabaseName();
            schema = splitString[0];
            table = splitString[1];
        } else if (splitString.length == 1) {
            catalog = getJdbcConnectionManager().getDatabaseName();
            // A null schema tells DatabaseMetaData.getTables not to filter by schema.
            schema = null;
            table = splitString[0];
        } else {
            throw new InvalidParameterException(RuntimeBundle.getString("JtdsConnectionProvider.MESSAGE_TABLE_FORMAT_INVALID"));
        }
        SqlTable sqlTable = new SqlTable(catalog, schema, table);
        return sqlTable;
    }

}
