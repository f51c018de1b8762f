/*
 * Provides the SQL Server behaviour for the generic high-end JDBC storage provider. It supplies a
 * SqlServerSqlBuilder and "dbo" as the default schema. It runs a native BACKUP DATABASE command,
 * but reports itself backupable only when the connection manager is the internal one. It reports
 * no compression support. Column type changes go to the superclass, except DATE_TIME to STRING,
 * which is rebuilt on its own connection inside one transaction: add a temporary column, fill it
 * with converted text, remove the old column, then rename the temporary column.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.connection.jdbc.InternalDatabaseConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.runtime.storage.UnsupportedTypeConversionException;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Classe com implementação para SQL Server da interface
 * <code>StorageProvider</code>.
 * 
 *
 */
public class SqlServerStorageProvider
    extends HighEndDatabaseStorageProvider<SqlServerSqlBuilder> {

  private static final Logger logger = Logger.getLogger(SqlServerStorageProvider.class.getName());

  @Override
  protected SqlServerSqlBuilder createSqlBuilder() {
    return new SqlServerSqlBuilder();
  }

  @Override
  protected String getDefaultSchemaName() {
    return "dbo";
  }

  @Override
  public boolean isBackupable() {
    // Backup is offered only for an InternalDatabaseConnectionManager, whose database name is used
    // by backup below.
    return (getJdbcConnectionManager() instanceof InternalDatabaseConnectionManager);
  }

  @Override
  public void backup(Connection conn, File backupDirectory) {
    String databaseName = this.getJdbcConnectionManager()
        .getDatabaseName();
    // The file is always database.bak in the given directory, and INIT overwrites existing backup
    // sets in it. For database "app" and directory /bk the command targets N'/bk/database.bak'
    // with NAME = N'app_backup'.
    String backupFilePath = new File(backupDirectory, "database.bak").getAbsolutePath();

    StringBuilder sql = new StringBuilder();
    sql.append("BACKUP DATABASE [");
    sql.append(databaseName);
    sql.append("] TO  DISK = N'");
    sql.append(backupFilePath);
    sql.append("' WITH NOFORMAT, INIT, NAME = N'");
    sql.append(databaseName);
    sql.append("_backup', SKIP, REWIND, NOUNLOAD, COMPRESSION, STATS = 10");
    String sqlCommand = sql.toString();

    logger.fine(sqlCommand);

    // The try-with-resources closes only the statement; conn stays open for the caller. Any
    // failure, including creating the statement, is rethrown unchecked.
    try (
        Statement statement = this.getJdbcConnectionManager()
            .getNewSqlStatement(conn, JdbcConnectionManager.JdbcOperationType.DEFAULT);) {
      statement.execute(sqlCommand);
    }
    catch (Exception ex) {
      throw new RuntimeException("Erro no backup dos dados.", ex);
    }

  }

  @Override
  public boolean isCompressable() {
    return false;
  }

  @Override
  public void alterTableColumnType(Statement st, JdbcTable table, JdbcColumn column, FieldType newColumnType,
      int newColumnSize)
          throws FieldTypeChangedException {
    // Only DATE_TIME to STRING takes the special path; every other pair, including DATE_TIME to
    // other types, is handled by the superclass.
    switch (column.getType()) {
    case DATE_TIME:

      switch (newColumnType) {
      case STRING:
        specialTreatmentAlterColumn(st, table, column, newColumnType, newColumnSize);
        break;
      default:
        super.alterTableColumnType(st, table, column, newColumnType, newColumnSize);
        break;
      }
      break;
    default:
      super.alterTableColumnType(st, table, column, newColumnType, newColumnSize);
      break;
    }
  }

  private void specialTreatmentAlterColumn(Statement st, JdbcTable table, JdbcColumn column,
      FieldType newColumnType, int newColumnSize) {
    Connection myConnection = null;
    Statement myStatement = null;
    // A separate connection with auto-commit off makes the add, update, removal and rename commit
    // together or roll back together; the passed Statement is not used.
    try {
      myConnection = getJdbcConnectionManager().getNewDatabaseConnection();
      myConnection.setAutoCommit(false);
      myStatement = getJdbcConnectionManager()
          .getNewSqlStatement(myConnection, JdbcConnectionManager.JdbcOperationType.DEFAULT);

      // cria novo campo temporário
      String tempColumnName = "TEMP____COLUMN";
      String sql = "alter table " + table.getName() + " add " + tempColumnName + " "
          + getSqlBuilder().getColumnTypeName(newColumnType, newColumnSize);
      // The temporary column name is fixed, so the table must not already contain a column with
      // that name.
      myStatement.execute(sql);

      // update no novo campo com conversão
      sql = "update " + table.getName() + " set " + tempColumnName + " = "
          + getNewColumnConversionSql(column, newColumnType, newColumnSize);
      // The update has no WHERE clause, so every row receives the converted value.
      myStatement.execute(sql);

      // remove campo antigo
      setTableColumnUnused(myStatement, table, column);

      // renomeia o campo temporário
      sql = "EXEC sp_RENAME  '" + table.getName() + "."
          + tempColumnName + "', '" + column.getName() + "', 'COLUMN'";
      // sp_rename gives the temporary column the original column name, so the column keeps its
      // name with the new type.
      myStatement.execute(sql);

      myConnection.commit();
    }
    catch (Exception ex) {
      // A rollback failure is only logged, so the exception thrown is always the one from the
      // failed step.
      try {
        if (myConnection != null) {
          myConnection.rollback();
        }
      }
      catch (Exception innerEx) {
        logger.log(Level.SEVERE,
            "Erro no rollback da alteração com mudança de tipo ou redução de tamanho do campo '"
                + column.getName() + "' da tabela '" + table.getName() + "'.",
            innerEx);
      }

      throw new RuntimeException("Erro na alteração com mudança de tipo ou redução de tamanho do campo '"
          + column.getName() + "' da tabela '" + table.getName() + "'.", ex);
    }
    finally {
      // The statement and the connection are closed in separate try blocks, so a failure closing
      // one still lets the other close; the connection goes back through the manager's
      // closeConnection.
      try {
        if (myStatement != null) {
          myStatement.close();
        }
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE,
            "Erro no fechamento do statement usado na alteração com mudança de tipo ou redução de tamanho do campo '"
                + column.getName() + "' da tabela '" + table.getName() + "'.",
            ex);
      }

      try {
        if (myConnection != null) {
          getJdbcConnectionManager().closeConnection(myConnection);
        }
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE,
            "Erro no fechamento da conexão usada na alteração com mudança de tipo ou redução de tamanho do campo '"
                + column.getName() + "' da tabela '" + table.getName() + "'.",
            ex);
      }
    }

  }

  /**
   * Builds the right-hand side of the UPDATE in specialTreatmentAlterColumn; any pair other than
   * DATE_TIME to STRING ends in UnsupportedTypeConversionException.
   */
  private String getNewColumnConversionSql(JdbcColumn column, FieldType newColumnType, int newColumnSize) {
    switch (column.getType()) {
    case DATE_TIME:

      // Style 103 gives dd/mm/yyyy and style 14 cut to 8 characters gives hh:mi:ss. For example, 5
      // March 2021 14:07:09.123 becomes '05/03/2021 14:07:09.123'.
      if (newColumnType == FieldType.STRING) {
        // data (estilo 103), hora (estilo 14, até os segundos) e milissegundos
        return "convert(VARCHAR(10), " + column.getName() + ", 103) " +
            "+ ' '  " +
            "+ convert(VARCHAR(8), " + column.getName() + ", 14) " +
            "+ '.' " +
            "+ convert(VARCHAR(3), DATEPART(millisecond, " + column.getName() + "))";
      }

    // A DATE_TIME column with a non-STRING target falls through to this case and reaches the
    // throw.
    default:
      break;
    }

    throw new UnsupportedTypeConversionException(column, newColumnType);
  }
}
