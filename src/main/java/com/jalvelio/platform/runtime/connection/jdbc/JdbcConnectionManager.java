package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database connection manager
 */
public abstract class JdbcConnectionManager<T extends JdbcConnection> extends AbstractManager<T> implements Manager<T> {
    
    /**
     * Operation Type
     */
    public enum JdbcOperationType {
        /**
         * DEFAULT, INSERT_UPDATE and DELETE all get driver-default statements from the base
         * provider. Only SELECT_FORWARD_READ_ONLY asks for a forward-only, read-only cursor, and
         * provider subclasses may also give it a fetch size.
         */
        DEFAULT, INSERT_UPDATE, DELETE, SELECT_FORWARD_READ_ONLY;
    }
      
    private ExecutionContext context;
    private JdbcConnectionProvider provider;


    /**
     * Gets the node
     * @return the node
     */
    public T getJdbcConnection() {
        // Unchecked cast. It relies on the node given to this manager being of type T.
        return getNode();
    }

    /**
     * Set the context
     * 
     * @param context The execution context
     */
    public void setContext(ExecutionContext context) {
        // The context is stored before the provider is created, so the provider's init hook, run
        // inside setJdbcConnectionManager, can already read it. Each call replaces the provider
        // with a fresh one.
        this.context = context;
        provider = newJdbcConnectionProvider();
        provider.setJdbcConnectionManager(this);
    }
    
    /**
     * Get the context
     * 
     * @return The execution context
     */
    public ExecutionContext getContext() {
        return context;
    }
    
    /**
     * Checks the context
     * 
     */
    protected void checkContext() {
        // Every connection operation calls this first. The provider is only created in setContext,
        // so a set context also means a provider exists.
        if (this.context == null) {
            throw new IllegalStateException("The context is not set.");
        }
    }
    
    /**
     * Get the connection provider
     * 
     * @return The connection provider
     */
    protected JdbcConnectionProvider getProvider() {
        return provider;
    }
    
    /**
     * Test the database connection
     * 
     * @throws JdbcException 
     */
    public void testConnection() throws JdbcException {
        checkContext();
        
        // Opens a connection only to prove the settings work, then closes it at once. A failure to
        // connect comes from the provider as a JdbcException; a failure to close is wrapped under
        // its own message.
        final Connection connection = provider.getNewDatabaseConnection();
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ex) {
                throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_CLOSING_CONNECTION_AFTER_TEST"), ex);
            }
        }
    }
    
    /**
     * Get new database connection
     * 
     * @return A new database connection (java.sql.Connection)
     * @throws JdbcException
     */
    public Connection getNewDatabaseConnection() throws JdbcException {
        checkContext();
        
        return provider.getNewDatabaseConnection();
    }
    
    /**
     * Close the database connection
     * 
     * @param con
     * @throws SQLException
     */
    public void closeConnection(Connection con) throws SQLException {
        checkContext();
        
        provider.closeConnection(con);
    }
    
    /**
     * Get new server connection
     * 
     * @return A new server connection (java.sql.Connection)
     * @throws JdbcException
     */
    public Connection getNewServerConnection() throws JdbcException {
        checkContext();
        
        return provider.getNewServerConnection();
    }
    
    /**
     * Get new JDBC statement object
     * 
     * @param con
     * @param operationType
     * @return
     * @throws JdbcException
     */
    public Statement getNewSqlStatement(Connection con, JdbcOperationType operationType) throws JdbcException {
        checkContext();
        
        return provider.getNewSqlStatement(con, operationType);
    }
    
    /**
     * Get new JDBC prepared statement object
     * 
     * @param con
     * @param sql
     * @param operationType
     * @return
     * @throws JdbcException
     */
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, JdbcOperationType operationType) throws JdbcException {
        checkContext();

        return provider.getNewSqlPreparedStatement(con, sql, operationType);
    }

    /**
     * Get new JDBC prepared statement object
     * 
     * @param con
     * @param sql
     * @param generatedKeyColumnNames
     * @return
     * @throws JdbcException
     */
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, String[] generatedKeyColumnNames) throws JdbcException {
        checkContext();

        try {
            // This goes straight to the driver rather than the provider. It asks for the named
            // columns to be returned as generated keys, and rewraps SQLException with its message
            // kept.
            return con.prepareStatement(sql, generatedKeyColumnNames);
        } catch (SQLException ex) {
            throw new JdbcException(ex.getMessage(), ex);
        }
    }


    /**
     * Gets SQL tables
     * 
     * @return the tables of a SQL database
     */
    public List<SqlTable> getSqlTables() throws JdbcException {
        checkContext();
        
        Connection connection = null;
        try {
            connection = provider.getNewDatabaseConnection();

            DatabaseMetaData metaData = connection.getMetaData();
	    // With null catalog and schema and the "%" wildcard, every table and view the connection
	    // can see is listed.
	    ResultSet resultSet = metaData.getTables(null, null, "%", new String[]{"TABLE", "VIEW"});  // Include views
           	    
            // Get tables and views
            List<SqlTable> sqlTables = new ArrayList<SqlTable>();
	    while (resultSet.next()) {
	        // Columns 1 to 3 of getTables are TABLE_CAT, TABLE_SCHEM and TABLE_NAME. A missing
	        // catalog or schema is stored as "" and rows without a name are skipped.
	        String catalog = resultSet.getString(1); if (catalog == null) catalog = "";
		String schema = resultSet.getString(2); if (schema == null) schema = "";
	        String tableName = resultSet.getString(3);
                if (tableName != null) {
		    SqlTable sqlTable = new SqlTable(catalog, schema, tableName);
		    sqlTables.add(sqlTable);
                }
	    }
            // Sorted by SqlTable's natural ordering.
            Collections.sort(sqlTables);
            return sqlTables;
            
        } catch (Exception ex) {
            // Any failure, including failing to open the connection, is reported under one message
            // with the cause attached.
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_GETTING_TABLES"), ex);
	} finally {
            if (connection != null) {
                try {
		    connection.close();
                } catch (Exception ex) {
		    throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_CLOSING_CONNECTION_AFTER_GETTING_TABLES"), ex);
		}
            }
	}
    }

    /**
     * Finds a specific table
     *
     * @return the table
     */
    public SqlTable findTable(String dbTable) throws JdbcException {
        checkContext();
        
        Connection connection = null;
        try {
            connection = provider.getNewDatabaseConnection();
	    
            // The provider splits the given name into catalog, schema and table and fills in
            // defaults for omitted parts. The parts are passed as metadata search patterns, where
            // "_" and "%" are wildcards, so one name can match several tables.
            SqlTable refSqlTable = provider.getSqlTable(dbTable);
            
            DatabaseMetaData metaData = connection.getMetaData();
	    ResultSet resultSet = metaData.getTables(refSqlTable.getCatalog(), refSqlTable.getSchema(), refSqlTable.getName(), new String[]{"TABLE", "VIEW"});  // Include views
	    SqlTable sqlTable = null;
            // Get tables and views
            int i = 0;
	    while (resultSet.next()) {
                // More than one match is an error rather than an arbitrary pick. This
                // RuntimeException is caught below and rewrapped as a JdbcException.
                if (i >= 1) {
                    throw new RuntimeException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_MULTIPLE_TABLES_FOUND_ON_GETTING_TABLE"));
                }

	        String catalog = resultSet.getString(1); if (catalog == null) catalog = "";
		String schema = resultSet.getString(2); if (schema == null) schema = "";
	        String tableName = resultSet.getString(3);
                if (tableName != null) {
		    sqlTable = new SqlTable(catalog, schema, tableName);
                }
                
                i++;
	    }
	    // null when no table or view matched.
	    return sqlTable;
            
        } catch (Exception ex) {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_GETTING_TABLE"), ex);
	} finally {
            if (connection != null) {
                try {
		    // Closes through the provider, so with pooling enabled the connection stays open for
		    // reuse.
		    closeConnection(connection);
                } catch (Exception ex) {
		    throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_CLOSING_CONNECTION_AFTER_GETTING_TABLE"), ex);
		}
            }
	}
    }
    
    /**
     * Gets SQL columns from a table
     * 
     * @param table
     * @return the columns from a table
     * @throws JdbcException 
     */
    public List<SqlColumn> getSqlColumns(String table) throws JdbcException {
        checkContext();
        
        Connection connection = null;
        
        // "%" would turn the table lookup into a wildcard search, so it is rejected before any
        // connection is opened.
        if (table.contains("%")) {
            throw new IllegalArgumentException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_INVALID_CHARACTER"));
        }

        // findTable opens and releases its own connection. A null result means no such table, and
        // the exception thrown for it is outside the try below, so it is not wrapped.
        SqlTable sqlTable = findTable(table);
        if (sqlTable == null) {
            throw new RuntimeException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_MISSING_TABLE"));
        }

        try {
            connection = provider.getNewDatabaseConnection();
            
            DatabaseMetaData metaData = connection.getMetaData();
	    // Uses the catalog, schema and name the database reported, not the caller's text. The null
	    // column pattern returns all columns.
	    ResultSet resultSet = metaData.getColumns(sqlTable.getCatalog(), sqlTable.getSchema(), sqlTable.getName(), null);
           	    
            List<SqlColumn> sqlColumns = new ArrayList<SqlColumn>();
	    while (resultSet.next()) {
		// getColumns positions are 4 COLUMN_NAME, 5 DATA_TYPE (a java.sql.Types code), 6 TYPE_NAME
		// and 7 COLUMN_SIZE.
		String columnName = resultSet.getString(4);
                
                // getInt gives 0 when COLUMN_SIZE is SQL NULL.
                int columnSize = resultSet.getInt(7);
                
                String columnType = resultSet.getString(6);
                columnType = SqlColumnUtil.getColumnTypeDisplayText(columnType, columnSize);
                
                int sqlTypeCode = resultSet.getInt(5);
                FieldType fieldType = getFieldTypeForSqlType(sqlTypeCode);
                
		SqlColumn sqlColumn = 
                        new SqlColumn(columnName, columnType, fieldType, columnSize);
                
		sqlColumns.add(sqlColumn);
	    }
	    return sqlColumns;
            
        } catch (Exception ex) {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionManager.MESSAGE_ERROR_GETTING_COLUNMS", table), ex);
	} finally {
            if (connection != null) {
                try {
		    connection.close();
                } catch (Exception ex) {
		    throw new JdbcException(RuntimeBundle.getString("ConnectionManager.MESSAGE_ERROR_CLOSING_CONNECTION_AFTER_GETTING_COLUMNS", table), ex);
		}
            }
	}
    }
    
    /**
     * Get FieldType for SqlType code
     * 
     * @param sqlType
     * @return 
     */
    //TODO: Break certain types into 2 or more variations (i.e. -9: VARCHAR/CHAR/LONGVARCHAR/CLOB, 12: VARCHAR, etc.)
    public FieldType getFieldTypeForSqlType(int sqlType) {
        // TINYINT widens to SMALLINT and INTEGER to BIGINT. Every code not mapped otherwise,
        // including binary, LOB and unknown codes, falls back to STRING.
        switch(sqlType) {
            case Types.BIT: // -7
            case Types.BOOLEAN: // 16    
                return FieldType.BOOLEAN;
            case Types.TINYINT: // -6 (1 Byte)
            case Types.SMALLINT: // 5 (2 Bytes)
                return FieldType.SMALLINT;
            case Types.BIGINT: // -5 (8 Bytes)
            case Types.INTEGER: // 4 (4 Bytes)
                return FieldType.BIGINT;
            case Types.REAL: // 7
            case Types.FLOAT: // 6
            case Types.DOUBLE: // 8
            case Types.NUMERIC: // 2
            case Types.DECIMAL: // 3
                return FieldType.NUMBER;
            case Types.CHAR: // 1 
            case Types.VARCHAR: // 12
            case Types.LONGVARCHAR: // -1
            case Types.NVARCHAR: // -9
            case Types.NCHAR: // -15
            case Types.LONGNVARCHAR: // -16
            case Types.CLOB: // 2005  
                return FieldType.STRING;
            case Types.DATE: // 91
            case Types.TIME: // 92
            case Types.TIMESTAMP: // 93
                return FieldType.DATE_TIME;
            case Types.BINARY: // -2
            case Types.VARBINARY: // -3
            case Types.LONGVARBINARY: // -4
            case Types.BLOB: // 2004
            case Types.ARRAY: // 2003
            case Types.NULL: // 0
            case Types.OTHER: // 1111             
            case Types.DISTINCT: // 2001
            case Types.STRUCT: // 2002
            case Types.REF: // 2006                             
            case Types.DATALINK: // 70
            case Types.ROWID: // -8 (JDBC v4)
            case Types.SQLXML: // 2009 (JDBC v4)
            default:
                return FieldType.STRING;
        }
    }
    
    /**
     * Get SqlType code for FieldType
     * 
     * @param fieldType
     * @return 
     */
    public int getSqlTypeForFieldType(FieldType fieldType) {
        return getProvider().getSqlTypeForFieldType(fieldType);
    }
    
    /**
     * Set parameter for PreparedStatement based on FieldType
     * 
     * @param prepStatement
     * @param parameterIndex
     * @param fieldType
     * @param value
     * @throws SQLException 
     */
    public void setStatementParameterValue(PreparedStatement prepStatement, int parameterIndex, FieldType fieldType, Object value) throws SQLException {
        getProvider().setStatementParameterValue(prepStatement, parameterIndex, fieldType, value);
    }
    
    /**
     * Get JDBC driver class name
     * 
     * @return 
     */
    public String getJdbcDriverClassName() {
        return getProvider().getJdbcDriverClassName();
    }
    
    /**
     * Get JDBC storage provider class name
     * 
     * @return 
     */
    public String getJdbcStorageProviderClassName() {
        return getProvider().getJdbcStorageProviderClassName();
    }
    
    /**
     * Get user name
     * 
     * @return 
     */
    public abstract String getUserName();
    
    /**
     * Get password
     * 
     * @return 
     */
    public abstract String getPassword();

    /**
     * Formats SQL identifier with qualifier (derived class may override)
     * @param sql
     * @return 
     */
    public String formatSqlQualifiedName(String sql) {
        return getProvider().formatSqlQualifiedName(sql);
    }
    
    /**
     * Gets a new instance of the appropriate connection provider
     * 
     * @return The JDBC connection provider
     */
    protected abstract JdbcConnectionProvider newJdbcConnectionProvider();

}
