/*
 * Produces Oracle-specific SQL for the JDBC storage layer: column type mapping, existence queries
 * against USER_SEQUENCES, USER_TABLES and USER_INDEXES, and ALTER, DROP and temporary-table
 * statements. Table, column and index names are upper-cased before they are matched against the
 * data dictionary, where Oracle keeps unquoted identifiers in upper case, and
 * convertColumnToDefaultCase applies the same rule. Primary keys of all tables come from one
 * shared sequence, and the initial setup pairs creating it with a query testing whether it exists.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;

public class OracleSqlBuilder extends HighEndDatabaseSqlBuilder implements SqlBuilder {

    /**
     * One sequence for every table, so key values are unique across tables, not just within one.
     */
    private static final String SEQUENCE_NAME = "JALVELIO_SEQ";
    private static final String SEQUENCE_NEXTVAL = "JALVELIO_SEQ.NEXTVAL";

    /**
     * The existence query returns a row only when the current schema owns the sequence, since
     * USER_SEQUENCES lists the user's own sequences.
     */
    @Override
    public InitialSetupSql[] getInitialSetupSqls() {

        // SEQUENCE
        String checkSequenceExistsSql
                = "SELECT NULL FROM USER_SEQUENCES WHERE SEQUENCE_NAME = '" + SEQUENCE_NAME + "'";

        // Starts at 1 and rises by 1; CACHE 20 preallocates 20 values in memory, so keys may skip
        // numbers after an instance restart.
        String createSequenceSql = "CREATE SEQUENCE JALVELIO_SEQ"
                + " MINVALUE 1"
                + " START WITH 1"
                + " INCREMENT BY 1"
                + " CACHE 20";

        InitialSetupSql setupSql
                = new InitialSetupSql("Criação da sequence '" + SEQUENCE_NAME + "'");

        setupSql.setExistsSql(checkSequenceExistsSql);
        setupSql.setSetupSql(createSequenceSql);

        return new InitialSetupSql[]{setupSql};
    }

    /**
     * Table "clientes" is looked up as 'CLIENTES'.
     */
    @Override
    public String getTableExistsSql(JdbcTable table) {
        return "SELECT 1 FROM USER_TABLES WHERE TABLE_NAME='" + table.getName().toUpperCase() + "'";
    }

    /**
     * The key column is a plain NUMBER with an inline named constraint, e.g. pk_x gives "NUMBER
     * CONSTRAINT pk_x PRIMARY KEY"; pkAutoCreated is not used, and values come from
     * getNextPkValueFunctionName.
     */
    @Override
    protected String getPkColumnDefinition(String pkConstraintName, boolean pkAutoCreated) {
        return String.format("NUMBER CONSTRAINT %1$s PRIMARY KEY", pkConstraintName);
    }

    /**
     * Only STRING uses columnSize, e.g. size 100 gives NVARCHAR2(100); BOOLEAN becomes NUMBER(1)
     * and OBJECT an INTEGER, and any other FieldType throws a RuntimeException.
     */
    @Override
    protected String getColumnTypeName(FieldType columnType, int columnSize) {
        switch (columnType) {
            case BOOLEAN:
                return "NUMBER(1)";
            case DATE_TIME:
                return "TIMESTAMP";
            case NUMBER:
                return "BINARY_DOUBLE";
            case BIGINT:
                return "NUMBER(19)";
            case SMALLINT:
                return "NUMBER(5)";
            case STRING:
                return "NVARCHAR2(" + columnSize + ")";
            case OBJECT:
                return "INTEGER";
            default:
                throw new RuntimeException("Tipo de campo não suportado no Oracle.");
        }
    }

    /**
     * SYSDATE reads the database server's clock, not the application's.
     */
    @Override
    protected String getCurrentDateFunctionName() {
        return "SYSDATE";
    }

    @Override
    public String getObtainCurrentDateTimeSql() {
        // DUAL has exactly one row, so this query returns a single value.
        return "SELECT SYSDATE FROM DUAL";
    }

    @Override
    public String getIndexExistsSql(JdbcTable table, String indexName) {
        return String.format("SELECT 1 FROM USER_INDEXES WHERE INDEX_NAME = '%1$s' and TABLE_NAME = '%2$s'",
                indexName.toUpperCase(), table.getName().toUpperCase());
    }

    @Override
    public String getRenameTableColumnSql(JdbcTable table, JdbcColumn column, String newColumnName) {
        return "ALTER TABLE " + table.getName().toUpperCase()
                + " RENAME COLUMN " + column.getName().toUpperCase()
                + " TO " + newColumnName.toUpperCase();
    }

    @Override
    public String getRenameTableSql(JdbcTable table, String newTableName) {
        return "ALTER TABLE " + table.getName().toUpperCase()
                + " RENAME TO " + newTableName.toUpperCase();
    }

    @Override
    protected String getNextPkValueFunctionName(JdbcTable table) {
        return SEQUENCE_NEXTVAL;
    }

    /**
     * Oracle index names are unique per schema, so the table is not needed to identify the index.
     */
    @Override
    public String getDropIndexSql(JdbcTable table, String indexName) {
        return "DROP INDEX " + indexName.toUpperCase();
    }

    /**
     * For table t and column c, true gives "ALTER TABLE T MODIFY (C  NOT NULL)" and false gives
     * the same with NULL.
     */
    @Override
    public String getAlterTableColumnNullableSql(JdbcTable table, JdbcColumn column, boolean newColumnKey) {
        StringBuilder strb = new StringBuilder();
        strb.append("ALTER TABLE ");
        strb.append(table.getName().toUpperCase());
        strb.append(" MODIFY (");
        strb.append(column.getName().toUpperCase());
        strb.append(" ");
        if (newColumnKey) {
            strb.append(" NOT NULL");
        } else {
            strb.append(" NULL");
        }
        strb.append(')');

        return strb.toString();
    }

    /**
     * Reuses getColumnTypeName, so unsupported types throw here too; STRING with size 50 gives
     * "ALTER TABLE T MODIFY (C NVARCHAR2(50))".
     */
    @Override
    public String getAlterTableColumnTypeSql(JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) {
        StringBuilder strb = new StringBuilder();
        strb.append("ALTER TABLE ");
        strb.append(table.getName().toUpperCase());
        strb.append(" MODIFY (");
        strb.append(column.getName().toUpperCase());
        strb.append(" ");

        strb.append(getColumnTypeName(newColumnType, newColumnSize));
        strb.append(')');

        return strb.toString();
    }

    /**
     * The PKS definition is shared by all sessions but each session sees only its own rows, which
     * ON COMMIT PRESERVE ROWS keeps across commits until the session ends or the table is
     * truncated.
     */
    @Override
    public String getCreateTempPkTableSql() {
        return "CREATE GLOBAL TEMPORARY TABLE PKS (PK NUMBER NOT NULL PRIMARY KEY) ON COMMIT PRESERVE ROWS";
    }

    /**
     * On a global temporary table this empties only the current session's rows.
     */
    @Override
    public String getDeleteAllTempPkTableSql() {
        return "TRUNCATE TABLE PKS";
    }

    /**
     * Must stay equal to the table and column names in getCreateTempPkTableSql.
     */
    @Override
    protected String getTempPkTableName() {
        return "PKS";
    }

    @Override
    protected String getTempPkColumnName() {
        return "PK";
    }

    /**
     * Null is returned unchanged; any other name is upper-cased to Oracle's dictionary case.
     */
    @Override
    public String convertColumnToDefaultCase(String columnName) {
        if (columnName != null) {
            return columnName.toUpperCase();
        }

        return null;
    }
}
