/*
 * Base SQL builder for server databases that checks table existence through
 * information_schema.tables by exact table name and leaves the index query to subclasses.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

public abstract class HighEndDatabaseSqlBuilder extends AbstractSqlBuilder{
	
	public String getTableExistsSql(JdbcTable table) {
		return "select 1 from information_schema.tables where table_type='BASE TABLE' and table_name='" + table.getName() + "'";
	}
	
	public abstract String getIndexExistsSql(JdbcTable table, String indexName);
}
