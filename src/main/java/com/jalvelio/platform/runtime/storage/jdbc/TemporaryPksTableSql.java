/*
 * Holds the SQL generated for a temporary primary-key table: the drop-if-exists and create
 * statements, plus the table and column names. The fields are set and read through plain
 * accessors, with no validation or defaults, so any field not set stays null.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

/**
 * 
 *  Classe utilizada para o registro do Sqls para a tabela de PKs temporários.
 * 
 *
 */
public class TemporaryPksTableSql {

  private String dropTableIfExistsSql;
  private String createTableSql;

  private String tableName;
  private String columnName;

  public String getDropTableIfExistsSql() {
    return dropTableIfExistsSql;
  }

  public String getCreateTableSql() {
    return createTableSql;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setDropTableIfExistsSql(String dropTableIfExistsSql) {
    this.dropTableIfExistsSql = dropTableIfExistsSql;
  }

  public void setCreateTableSql(String createTableSql) {
    this.createTableSql = createTableSql;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

}
