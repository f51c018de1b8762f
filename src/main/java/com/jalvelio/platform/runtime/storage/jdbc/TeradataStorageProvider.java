/*
 * Teradata variant of the high-end JDBC provider: it uses TeradataSqlBuilder, returns null as the
 * default schema, and reports no backup or compression support.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

public class TeradataStorageProvider
    extends HighEndDatabaseStorageProvider<TeradataSqlBuilder> {

  @Override
  protected TeradataSqlBuilder createSqlBuilder() {
    return new TeradataSqlBuilder();
  }

  @Override
  protected String getDefaultSchemaName() {
    return null;
  }

  @Override
  public boolean isBackupable() {
    return false;
  }

  @Override
  public boolean isCompressable() {
    return false;
  }

}
