/*
 * Supplies the SQL Server dialect of the SQL builder. It maps field types to SQL Server column
 * types, formats index, rename and alter statements with that server's syntax, and names a session
 * temporary table of primary keys. Type mapping feeds both alter methods, so a type not handled
 * there makes them fail too.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;

public class SqlServerSqlBuilder extends HighEndDatabaseSqlBuilder implements SqlBuilder {
	@Override
	public InitialSetupSql[] getInitialSetupSqls() { 
		//nada aqui
		return null;
	}

	//TODO adicionar suporte para tipos data e texto longo
	@Override
	protected String getColumnTypeName(FieldType columnType, int columnSize) {
		// A type with no case here falls out of the switch to the exception; for example STRING
		// with size 50 gives "nvarchar(50)". OBJECT uses bigint, the same as BIGINT.
		switch (columnType) {
		case BOOLEAN: return "bit";
		case DATE_TIME: return "datetime";
		case NUMBER: return "float(53)";
		case BIGINT: return "bigint";
		case SMALLINT: return "smallint";
		case STRING: return"nvarchar(" + columnSize + ")";
		case OBJECT: return "bigint";
		}
		throw new RuntimeException("Tipo de campo não suportado no SQL Server.");
	}

	@Override
	public String getIndexExistsSql(JdbcTable table, String indexName) {
		// The positional %1$s and %2$s take the table and the index name. The N prefix makes the
		// literals Unicode, and any returned row means the index exists.
		return String.format("select 1 from sys.indexes where object_id = object_id(N'%1$s') and name = N'%2$s'", table.getName(), indexName);
	}

	@Override
	public String getDropIndexSql(JdbcTable table, String indexName) {
		return String.format("drop index %1$s ON %2$s", indexName, table.getName());
	}	

	@Override
	public String getRenameTableSql(JdbcTable table, String newTableName) {
		return String.format("exec sp_rename '%1$s', '%2$s'", table.getName(), newTableName);
	}
	
	@Override
	public String getRenameTableColumnSql(JdbcTable table, JdbcColumn column, String newColumnName) {
		// For table t, column c and new name d this gives exec sp_rename 't.[c]', 'd'. The
		// brackets quote only the old column name.
		return String.format("exec sp_rename '%1$s.[%2$s]', '%3$s' ", table.getName(), column.getName(), newColumnName);
	}

	@Override
	public String getObtainCurrentDateTimeSql() {
		return "select getdate()";
	}

	@Override
	protected String getCurrentDateFunctionName() {
		return "getdate()";
	}

	@Override
	protected String getPkColumnDefinition(String pkConstraintName, boolean pkAutoCreated) {
		// With pkAutoCreated true and name pk_t this gives "bigint not null identity (1,1)
		// constraint pk_t primary key". With it false the empty slot leaves two spaces.
		return String.format("bigint not null %1$s constraint %2$s primary key", pkAutoCreated ? "identity (1,1)" : "", pkConstraintName);
	}
	
	@Override
	public String getAlterTableColumnTypeSql(JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) {
		StringBuilder strb = new StringBuilder();
		strb.append("alter table ");
		strb.append(table.getName());
		strb.append(" alter column ");
		strb.append(column.getName());
		strb.append(" ");
		strb.append(getColumnTypeName(newColumnType, newColumnSize));
		return strb.toString();
	}

	@Override
	public String getAlterTableColumnNullableSql(JdbcTable table, JdbcColumn column, boolean newColumnKey) {
		StringBuilder strb = new StringBuilder();
		strb.append("alter table ");
		strb.append(table.getName());
		strb.append(" alter column ");
		strb.append(column.getName());
		strb.append(" ");
		// The column's current type and size are restated because alter column here needs a type.
		// newColumnKey true adds not null.
		strb.append(getColumnTypeName(column.getType(), column.getSize()));
		if (newColumnKey) {
			strb.append(" not null");
		} else {
			strb.append(" null");
		}
		return strb.toString();
	}

	@Override
	protected String getNextPkValueFunctionName(JdbcTable table) {
		//sem função de próximo valor: a pk é gerada por identity
		return null;	
	}

	@Override
	public String getCreateTempPkTableSql() {
		// The # prefix makes this a session-local temporary table. The name must match
		// getTempPkTableName and the truncate statement.
		return "create table #pks (pk bigint primary key)";
	}

	@Override
	public String getDeleteAllTempPkTableSql() {
		return "truncate table #pks";
	}
	
	@Override
	protected String getTempPkTableName() {
		return "#pks";
	}
	
	@Override
	protected String getTempPkColumnName() {
		return "pk";
	}
	
	@Override
	public String convertColumnToDefaultCase(String value) {
		//no SQL Server o nome é mantido como está
        return value;
	}
}
