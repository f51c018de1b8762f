package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Database connection provider
 */
public abstract class JdbcConnectionProvider <T extends JdbcConnectionManager> {
    
    // Static Set to hold references to initialized JDBC drivers (stored by driver class name)
    private static final Set<String> initializedJdbcDrivers = new HashSet<>();
    
    // Ensure JDBC driver is initialized
    private synchronized static void initJdbcDriver(String jdbcDriverClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Loads and instantiates each driver class once per JVM, so the driver can register itself
        // with DriverManager. Synchronized because the HashSet is shared by all providers. If
        // loading fails the name is not recorded, and the next call tries again.
        if (!initializedJdbcDrivers.contains(jdbcDriverClassName)) {
            Class.forName(jdbcDriverClassName).newInstance();
            initializedJdbcDrivers.add(jdbcDriverClassName);
        }
    }
    
    /**
     * Off by default. Once enabled, connections are shared through the context's pool and
     * closeConnection leaves them open.
     */
    private boolean connectionPoolEnabled = false;
    private T jdbcConnectionManager;

    /**
     * Get the JDBC connection manager
     * 
     * @return The JDBC manager
     */
    public T getJdbcConnectionManager() {
        return jdbcConnectionManager;
    }    
    
    /**
     * Set the JDBC connection manager
     * 
     * @param jdbcConnectionManager The JDBC connection manager
     */
    public void setJdbcConnectionManager(T jdbcConnectionManager) {
        this.jdbcConnectionManager = jdbcConnectionManager;
        // init runs only after the manager is set, so subclasses can read its settings there.
        init();
    }
    
    /**
     * Enables the connection pool
     * 
     */
    public void enableConnectionPool() {
        connectionPoolEnabled = true;
    }
    
    /**
     * Gets new database connection
     * 
     * @return A new database connection (java.sql.Connection)
     * @throws JdbcException
     */
    public Connection getNewDatabaseConnection() throws JdbcException {
        ExecutionContext context = getJdbcConnectionManager().getContext();
        // Pooling needs both the flag and a pool on the context; otherwise every call opens a new
        // connection. Pooled connections are looked up by the manager's node id.
        if (connectionPoolEnabled && context.getConnectionPool() != null) {
            // Get connection from connection pool
            ConnectionPool connectionPool = context.getConnectionPool();
            Connection connection = connectionPool.getConnection(getJdbcConnectionManager().getNode().getId());
            // No pooled connection yet for this node, so open one and register it for later calls.
            if (connection == null) {
                // Create new connection and add to connection pool
                connection = getNewConnection(getDatabaseConnectionString(), getJdbcConnectionManager().getUserName(), getJdbcConnectionManager().getPassword());
                connectionPool.putConnection(getJdbcConnectionManager().getNode().getId(), connection);
            }
            return connection;
        } else { 
            // Create new connection  
            return getNewConnection(getDatabaseConnectionString(), getJdbcConnectionManager().getUserName(), getJdbcConnectionManager().getPassword());
        }
    }
    
    /**
     * Closes the database connection
     * 
     * @param con
     * @throws SQLException
     */
    public void closeConnection(Connection con) throws SQLException {
        // With pooling, the connection belongs to the pool and must stay open.
        if (!connectionPoolEnabled || getJdbcConnectionManager().getContext().getConnectionPool() == null) {
            con.close();
        }
    }
    
    /**
     * Get new server connection
     * 
     * @return A new server connection (java.sql.Connection)
     * @throws JdbcException
     */
    public Connection getNewServerConnection() throws JdbcException {
        // Server connections never go through the pool.
        return getNewConnection(getServerConnectionString(), getJdbcConnectionManager().getUserName(), getJdbcConnectionManager().getPassword());
    }
    
    /**
     * Get new connection
     * 
     * @param connectionString
     * @param userName
     * @param password
     * @return
     * @throws JdbcException
     */
    protected Connection getNewConnection(String connectionString, String userName, String password) throws JdbcException {
        try {
            // Initialize JDBC driver
            initJdbcDriver(getJdbcDriverClassName());
            
            // Get connection
            Connection connection = DriverManager.getConnection(connectionString, userName, password);
            
            return connection;
        } catch (InstantiationException ex) {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_ERROR_LOADING_JDBC_DRIVER"), ex);
        } catch (ClassNotFoundException ex) {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_ERROR_JDBC_DRIVER_NOT_FOUND"), ex);
        } catch (SQLException ex) {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_ERROR_CONNECTING_TO_DATABASE"), ex);
        } catch (Exception ex)  {
            throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_INTERNAL_ERROR"), ex);
        }
    }

    /**
     * Get a new JDBC Statement object
     * 
     * @param con
     * @param operationType
     * @return
     * @throws JdbcException
     */
    public Statement getNewSqlStatement(Connection con, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        Statement statement;
        try {
            // A null operationType throws NullPointerException from the switch. The three
            // write-style types share driver defaults.
            switch(operationType) {
                case DEFAULT:
                case INSERT_UPDATE:
                case DELETE:
                    // Default settings
                    return con.createStatement();
                case SELECT_FORWARD_READ_ONLY:
                    statement = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    break;
                default:
                    // Reached only by an operation type with no case here.
                    throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_UNSUPPORTED_CURSOR", operationType.toString()));
            }
        } catch (SQLException ex) {
            throw new JdbcException(ex.getMessage(), ex);
        }

        return statement;
    }

    /**
     * Get a new JDBC prepared statement object
     *
     * @param con
     * @param sql
     * @param operationType
     * @return
     * @throws JdbcException
     */
    public PreparedStatement getNewSqlPreparedStatement(Connection con, String sql, JdbcConnectionManager.JdbcOperationType operationType) throws JdbcException {
        PreparedStatement statement;
        try {
            switch(operationType) {
                case DEFAULT:
                case INSERT_UPDATE:
                case DELETE:
                    // Default settings
                    return con.prepareStatement(sql);
                case SELECT_FORWARD_READ_ONLY:
                    statement = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    break;
                default:
                    throw new JdbcException(RuntimeBundle.getString("JdbcConnectionProvider.MESSAGE_UNSUPPORTED_CURSOR", operationType.toString()));
            }
        } catch (SQLException ex) {
            throw new JdbcException(ex.getMessage(), ex);
        }

        return statement;
    }

    /**
     * Get SqlType code for FieldType
     * 
     * @param fieldType
     * @return 
     */
    public int getSqlTypeForFieldType(FieldType fieldType) {
        // OBJECT is stored as BIGINT and NUMBER as DOUBLE, matching setStatementParameterValue.
        switch(fieldType) {
            case BOOLEAN:
                return Types.BOOLEAN;
            case SMALLINT:
                return Types.SMALLINT;
            case BIGINT:
            case OBJECT:
                return Types.BIGINT;
            case NUMBER:
                return Types.DOUBLE;
            case STRING:
                return Types.VARCHAR;
            case DATE_TIME:
                return Types.TIMESTAMP;
            default:
                throw new IllegalArgumentException("Unsupported field type: " + fieldType);
        }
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
        // null becomes a typed SQL NULL using the same mapping. Non-null values must already be
        // the Java type that fits fieldType, otherwise the cast throws ClassCastException.
        if (value == null) {
            // Set null
            prepStatement.setNull(parameterIndex, getSqlTypeForFieldType(fieldType));
        } else {
            // Set instance value based on ModelField type
            switch(fieldType) {
                case BOOLEAN:
                    prepStatement.setBoolean(parameterIndex, (Boolean) value);
                    break;
                case SMALLINT:
                    prepStatement.setShort(parameterIndex, (Short) value);
                    break;
                case BIGINT:
                case OBJECT:
                    prepStatement.setLong(parameterIndex, (Long) value);
                    break;
                case NUMBER:
                    prepStatement.setDouble(parameterIndex, (Double) value);
                    break;
                case STRING:
                    prepStatement.setString(parameterIndex, (String) value);
                    break;
                case DATE_TIME:
                    // Any java.util.Date, java.sql subclasses included, goes through epoch
                    // milliseconds, so sub-millisecond nanos of a Timestamp value are lost.
                    Timestamp timestamp = new Timestamp(((Date)value).getTime());
                    prepStatement.setTimestamp(parameterIndex, timestamp);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported field type: " + fieldType);
            }
        }
    }
    
    /**
     * Formats SQL table name, if needed
     * @param sql
     * @return 
     */
    public String formatSqlQualifiedName(String sql) {
        // By default names are left unquoted; subclasses wrap them in their database's quoting.
        return sql;
    }
    
    /**
     * Get JDBC driver class name
     * 
     * @return 
     */
    public abstract String getJdbcDriverClassName();    
    
    /**
     * Get JDBC storage provider class name
     * 
     * @return 
     */
    public abstract String getJdbcStorageProviderClassName();
    
    /**
     * Get database connection string
     * 
     * @return 
     */
    public abstract String getDatabaseConnectionString();
    
    /**
     * Get server connection string
     * 
     * @return 
     */
    public abstract String getServerConnectionString();
    
    /**
     * Get SQL table specification, for providers that allow catalog + schema + table name for SQL qualification
     * 
     * @return 
     */
    public abstract SqlTable getSqlTable(String dbTable);
    
    /**
     * Initialization hook, called once the connection manager is set
     */
    protected void init() {}

}
