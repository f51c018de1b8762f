/*
 * Adapts the generic JDBC storage provider to an embedded Derby database. Table and index
 * existence come from JDBC metadata, the database is created by opening a first connection and
 * stopped through a shutdown URL, and backup and table compression call Derby system procedures.
 * Column type changes that keep the type and do not shrink the size go to the superclass. Other
 * changes add a temporary column, fill it from an expression built by getNewColumnConversionSql,
 * retire the old column and rename the temporary one, all in one transaction on a private
 * connection. removeStorage calls shutdownEmbeddedStorage before it deletes the database
 * directory.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.connection.jdbc.DatabaseConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.runtime.storage.UnsupportedTypeConversionException;
import com.jalvelio.platform.util.FileUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StorageProvider implementation based on derby embedded driver.
 */
public class DerbyStorageProvider extends JdbcStorageProvider<DerbySqlBuilder, DatabaseConnectionManager> {

    /**
     * Used only for failures while closing or rolling back; these are logged rather than thrown so
     * they do not replace the main exception or result.
     */
    private static final Logger logger = Logger.getLogger(DerbyStorageProvider.class.getName());

    @Override
    protected DerbySqlBuilder createSqlBuilder() {
        return new DerbySqlBuilder();
    }

    @Override
    public boolean checkTableExists(Statement st, JdbcTable table) {

        boolean res = false;

        // Derby stores unquoted identifiers in upper case, so the name is upper-cased before the
        // lookup; a table named orders is searched as ORDERS.
        String tableName = table.getName().toUpperCase();

        try {

            // Limits the metadata lookup to ordinary tables, leaving out views and system tables.
            String[] TABLE_TYPES = new String[]{"TABLE"};
            DatabaseMetaData metaData = st.getConnection().getMetaData();

            ResultSet rset;
            // The name is passed as a pattern in which '_' and '%' act as wildcards, so the loop
            // below checks each returned name for an exact, case-insensitive match.
            rset = metaData.getTables(st.getConnection().getCatalog(), null, tableName, TABLE_TYPES);

            while (rset.next()) {

                if (rset.getString("TABLE_NAME").equalsIgnoreCase(tableName)) {
                    res = true;
                    break;
                }
            }

        } catch (SQLException ex) {
            // Metadata failures become unchecked exceptions carrying a localized message with the
            // table name.
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_VERIFYING_TABLE_EXISTENCE",
                    tableName
            ), ex);
        }

        return res;
    }

    @Override
    public boolean checkIndexExists(Statement st, JdbcTable table, String indexName) {

        boolean res = false;

        String tableName = table.getName().toUpperCase();

        try {

            DatabaseMetaData metaData = st.getConnection().getMetaData();

            // unique=false returns both unique and non-unique indexes, and approximate=false asks
            // for exact results.
            ResultSet rset = metaData.getIndexInfo(st.getConnection().getCatalog(), null, tableName, false, false);

            while (rset.next()) {

                String indexNameColumnValue = rset.getString("INDEX_NAME");

                // Rows with a null INDEX_NAME, which JDBC uses for table statistics rows, are
                // skipped; the name itself is compared without regard to case.
                if (indexNameColumnValue != null && indexNameColumnValue.equalsIgnoreCase(indexName)) {
                    res = true;
                    break;
                }
            }

        } catch (SQLException ex) {
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_VERIFYING_INDEX_EXISTENCE",
                    indexName,
                    tableName), ex);
        }

        return res;
    }

    /**
     * Opens a connection through the manager and closes it at once, so the embedded database boots
     * or is created. Any failure, checked or not, is rethrown as a RuntimeException with a
     * localized message.
     */
    public void startEmbeddedStorage() {

        try {

            Connection conn = getJdbcConnectionManager().getNewDatabaseConnection();

            conn.close();

        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CONNECTING_TO_DATABASE"), ex);
        }
    }

    public void shutdownEmbeddedStorage() {

        try {

            // The canonical path of the database directory becomes part of the shutdown URL,
            // giving jdbc:derby:<path>;shutdown=true.
            String derbyDatabasePath = getJdbcConnectionManager().getContext().getDatabaseDirectory().getCanonicalPath();

            // Loads and instantiates the configured driver class so that DriverManager can resolve
            // the jdbc:derby URL.
            Class.forName(getJdbcConnectionManager().getJdbcDriverClassName()).newInstance();

            DriverManager.getConnection("jdbc:derby:" + derbyDatabasePath + ";shutdown=true");

        } catch (SQLException ex) {

            //According to the JavaDoc, when the database is shutdown, an "exception" is thrown. So, if the state
            //of the exception is "08006", it means that the shutdown was execute successfully.
            if (!ex.getSQLState().equals("08006")) {
                throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CLOSING_DATABASE"), ex);
            }

        } catch (Exception ex) {
            // Covers every failure other than SQLException, such as an IOException from
            // getCanonicalPath or a class-loading error.
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CLOSING_DATABASE"), ex);
        }
    }

    @Override
    public void createStorage() {

        //The first connection makes the magic of creating the storage
        startEmbeddedStorage();
    }

    @Override
    public void removeStorage() {

        // If the shutdown fails, it throws, and no file is deleted.
        shutdownEmbeddedStorage();

        try {

            String derbyDatabasePath = getJdbcConnectionManager().getContext().getDatabaseDirectory().getCanonicalPath();

            File databaseDirectory = new File(derbyDatabasePath);
            // A directory that does not exist is treated as already removed.
            if (databaseDirectory.exists()) {
                FileUtil.deleteDirectory(databaseDirectory);
            }

        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_REMOVING_DATABASE_FILES"), ex);
        }
    }

    /**
     * Accepted and ignored, whereas HighEndDatabaseStorageProvider throws for the same call.
     */
    @Override
    public void renameStorage(String currentName, String newName) {
        //Does NOTHING
    }

    public boolean isBackupable() {
        return true;
    }

    /**
     * Runs the SYSCS_BACKUP_DATABASE procedure on the caller's connection, passing the canonical
     * backup path as the single parameter. The connection stays open and owned by the caller. Only
     * the statement is closed, and a failure while closing it is logged so it cannot hide a backup
     * error.
     */
    public void backup(Connection conn, File backupDirectory) {

        CallableStatement callableStatement = null;

        try {

            String backupPath = backupDirectory.getCanonicalPath();

            String sql = "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)";

            callableStatement = conn.prepareCall(sql);

            callableStatement.setString(1, backupPath);

            callableStatement.execute();

        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_ON_DATABASE_BACKUP"), ex);
        } finally {
            if (callableStatement != null) {
                try {
                    callableStatement.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error closing callableStatement used for storage backup.", ex);
                }
            }
        }
    }

    @Override
    public void alterTableColumnType(Statement st, JdbcTable table,
            JdbcColumn column,
            FieldType newColumnType,
            int newColumnSize
    ) throws FieldTypeChangedException {

        // The same type with an equal or larger size is delegated to the superclass. For example,
        // STRING 50 to STRING 100 goes there, while STRING 100 to STRING 50, or STRING to BIGINT,
        // takes the copy path below.
        if (column.getType() == newColumnType && column.getSize() <= newColumnSize) {
            super.alterTableColumnType(st, table, column, newColumnType, newColumnSize);
        } else {

            //Copy the data into a new column of the new type, then replace the old column with it
            Connection myConnection = null;
            Statement myStatement = null;
            try {

                // Uses a fresh connection rather than the one behind st, so that the whole change
                // can be committed or rolled back on its own.
                myConnection = getJdbcConnectionManager().getNewDatabaseConnection();

                // Auto-commit is off, so the add, the update, the retirement of the old column and
                // the rename are committed together or not at all.
                myConnection.setAutoCommit(false);

                myStatement = getJdbcConnectionManager().getNewSqlStatement(myConnection, JdbcConnectionManager.JdbcOperationType.DEFAULT);

                // Fixed name for the temporary column; if the table already has a column with this
                // name, the add fails and the change is rolled back.
                String tempColumnName = "TEMP____COLUMN";

                String sql;

                // The builder gives the SQL type name for the target type and size.
                sql = "alter table " + table.getName() + " add " + tempColumnName + " " + getSqlBuilder().getColumnTypeName(newColumnType, newColumnSize);

                myStatement.execute(sql);

                // Every row gets the converted value, which is the bare old column name, a cast or
                // a CASE expression, depending on the type pair.
                sql = "update " + table.getName() + " set " + tempColumnName + " = " + getNewColumnConversionSql(column, newColumnType, newColumnSize);

                myStatement.execute(sql);

                //Set the old column as unused
                setTableColumnUnused(myStatement, table, column);

                // After the rename, the column keeps its old name but has the new type.
                sql = "rename column " + table.getName() + "." + tempColumnName + " to " + column.getName();

                myStatement.execute(sql);

                myConnection.commit();

            } catch (Exception ex) {

                try {

                    if (myConnection != null) {
                        // Rollback undoes whatever steps had completed. If the rollback itself
                        // fails, that failure is only logged, so the original exception is the one
                        // rethrown.
                        myConnection.rollback();
                    }
                } catch (Exception innerEx) {
                    logger.log(Level.SEVERE, RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_ROLLBACK_TYPE_CHANGE", column.getName(), table.getName()), innerEx);
                }

                // An UnsupportedTypeConversionException raised while building the conversion is
                // also caught here and becomes the cause of this RuntimeException.
                throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CHANGING_FIELD_TYPE", column.getName(), table.getName()), ex);

            } finally {

                // The statement and the connection are closed in separate try blocks, so a failure
                // closing the statement still lets the connection go back through the manager.
                try {
                    if (myStatement != null) {
                        myStatement.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CLOSING_STATEMENT", column.getName(), table.getName()), ex);
                }

                try {
                    if (myConnection != null) {
                        getJdbcConnectionManager().closeConnection(myConnection);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERROR_CLOSING_CONNECTION_USED_TO_CHANGE_TYPE", column.getName(), table.getName()), ex);
                }
            }
        }
    }

    /**
     * Builds the SQL expression that computes the new column's value from the old one, switching
     * first on the old type and then on the new type. DATE_TIME or UNDEFINED on either side,
     * NUMBER to STRING and STRING to NUMBER all throw UnsupportedTypeConversionException.
     */
    private String getNewColumnConversionSql(
            JdbcColumn column,
            FieldType newColumnType,
            int newColumnSize
    ) {

        String conversionSql = null;

        switch (column.getType()) {

            case BIGINT:
            case SMALLINT:
            case OBJECT:

                switch (newColumnType) {

                    case BIGINT:
                    case NUMBER:
                    case SMALLINT:
                    case OBJECT:

                        conversionSql = column.getName();
                        break;

                    case STRING:

                        // Integer-like values become fixed-width CHAR(50) text; 42 is stored as
                        // '42' padded with spaces to 50 characters.
                        conversionSql = "cast(" + column.getName() + " as char(50))";
                        break;

                    case BOOLEAN:

                        // Maps 1 to true and null to null; every other value, such as 0 or 5,
                        // becomes false.
                        conversionSql = "case when " + column.getName() + " = 1 then true when " + column.getName() + " is null then null else false end";
                        break;

                    case DATE_TIME:
                    case UNDEFINED:
                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    default:
                        // Reached only for a FieldType constant not named above. The helper always
                        // throws, so the break after it never runs.
                        throwUnsupportedColumnTypeException(column.getType());
                        break;
                }

                break;

            case NUMBER:

                switch (newColumnType) {

                    case BIGINT:
                    case NUMBER:
                    case SMALLINT:
                    case OBJECT:

                        conversionSql = column.getName();
                        break;

                    case STRING:

                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    case BOOLEAN:

                        conversionSql = "case when " + column.getName() + " = 1 then true when " + column.getName() + " is null then null else false end";
                        break;

                    case DATE_TIME:
                    case UNDEFINED:
                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    default:
                        throwUnsupportedColumnTypeException(column.getType());
                        break;
                }

                break;

            case STRING:

                switch (newColumnType) {

                    case BIGINT:
                    case SMALLINT:
                    case OBJECT:

                        // Text is cast straight to the target SQL type; a value that is not a
                        // valid number makes the update fail, and the whole change rolls back.
                        conversionSql = "cast(" + column.getName() + " as " + getSqlBuilder().getColumnTypeName(newColumnType, newColumnSize) + ")";
                        break;

                    case NUMBER:

                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    case STRING:

                        conversionSql = column.getName();
                        break;

                    case BOOLEAN:

                        // '1' becomes true, '0' becomes false and null stays null; any other text
                        // falls to the else branch, which yields the original string.
                        conversionSql = "case when " + column.getName() + " = '1' then true when " + column.getName() + " = '0' then false when " + column.getName() + " is null then null else " + column.getName() + " end";
                        break;

                    case DATE_TIME:
                    case UNDEFINED:
                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    default:
                        throwUnsupportedColumnTypeException(column.getType());
                        break;
                }

                break;

            case BOOLEAN:

                switch (newColumnType) {

                    case BIGINT:
                    case NUMBER:
                    case SMALLINT:
                    case OBJECT:
                    case BOOLEAN:

                        // true becomes 1, false becomes 0 and null stays null; the same expression
                        // is used when the target is BOOLEAN itself.
                        conversionSql = "case when " + column.getName() + " = true then 1 when " + column.getName() + " = false then 0 else null end";
                        break;

                    case STRING:

                        // Booleans are written as the strings '1' and '0', the same encoding that
                        // the STRING-to-BOOLEAN branch reads back.
                        conversionSql = "case when " + column.getName() + " = true then '1' when " + column.getName() + " = false then '0' else null end";
                        break;

                    case DATE_TIME:
                    case UNDEFINED:
                        throw new UnsupportedTypeConversionException(column, newColumnType);

                    default:
                        throwUnsupportedColumnTypeException(column.getType());
                        break;
                }

                break;

            case DATE_TIME:
            case UNDEFINED:
                // A DATE_TIME or UNDEFINED source is rejected whatever the target.
                throw new UnsupportedTypeConversionException(column, newColumnType);

            default:

                throwUnsupportedColumnTypeException(column.getType());
                break;
        }

        // Non-null on every path that returns, because every other path throws.
        return conversionSql;
    }

    /**
     * Declared void but always throws, so callers still write their own break to satisfy the
     * compiler.
     */
    private void throwUnsupportedColumnTypeException(FieldType fieldType) {
        throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_UNSUPPORTED_FIELD_TYPE", fieldType));
    }

    @Override
    public boolean isCompressable() {
        return true;
    }

    @Override
    public void compressTable(Statement st, JdbcTable table) {

        try {

            // Compresses the upper-cased table in schema APP in place; the three 1 arguments turn
            // on purging, defragmenting and truncating.
            String sql = "CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE('" + getDefaultSchemaName() + "','" + table.getName().toUpperCase() + "',1,1,1)";

            st.execute(sql);

        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("DerbyStorageProvider.MESSAGE_ERRO_COMPRESSING_TABLEL", table.getName()), ex);
        }
    }

    /**
     * APP is the schema passed to the compress procedure.
     */
    @Override
    protected String getDefaultSchemaName() {
        return "APP";
    }
}
