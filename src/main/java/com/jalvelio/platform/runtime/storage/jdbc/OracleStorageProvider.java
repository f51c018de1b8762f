/*
 * Adapts the high-end JDBC storage provider to Oracle. It supplies an OracleSqlBuilder, reports
 * that compression is not supported, and allows backup only when the connection manager is the
 * internal one; the backup runs as one anonymous PL/SQL block through DBMS_DATAPUMP. The temporary
 * primary-key table is looked up in USER_TABLES and then either cleared or created. A column
 * change that keeps the type and does not shrink the size is passed to the superclass. Any other
 * change runs on its own connection with auto-commit off: it adds a temporary column, fills it
 * with a conversion expression chosen by old and new type, retires the old column and renames the
 * temporary one.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.connection.jdbc.InternalDatabaseConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.runtime.storage.UnsupportedTypeConversionException;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Provê o armazenamento de dados no Oracle Database. */
public class OracleStorageProvider extends HighEndDatabaseStorageProvider<OracleSqlBuilder>
{
	/**
	 * Used only to report failures while closing resources or undoing a failed type change, so
	 * those failures are logged and do not replace the error already being thrown.
	 */
	private static final Logger logger = Logger.getLogger(OracleStorageProvider.class.getName());

	/* ------------------------------------------------------------------------------
	 * M E T H O D S 
	 * --------------------------------------------------------------------------- */

	/** Cria o objeto que será usado para construir os comandos SQL. */
	@Override
	protected OracleSqlBuilder createSqlBuilder() {
		return new OracleSqlBuilder();
	}

	/** Retorna o nome do schema padrão utilizado. */
	@Override
	protected String getDefaultSchemaName() {
		return null;
	}

	/** No Oracle não há suporte a compactação de dados. */
	@Override
	public boolean isCompressable() {
		return false;
	}

	/** 
	 * Retorna true se o banco de dados suporta backup, o que só ocorre quando a conexão
	 * é gerenciada pelo InternalDatabaseConnectionManager.
	 */
	@Override
	public boolean isBackupable() {
		// Since instanceof is used, subclasses of InternalDatabaseConnectionManager also count,
		// and a null manager yields false.
		return getJdbcConnectionManager() instanceof InternalDatabaseConnectionManager;
	}

	/** 
	 * Gera o backup do banco de dados via DBMS_DATAPUMP, executado em um bloco PL/SQL.
	 */
	@Override
	public void backup(Connection conn, File backupDirectory) 
	{
		StringBuilder sb = new StringBuilder();

		Statement stmt = null;
		try {
			conn.getMetaData().getUserName().toUpperCase();
			// The block names the job after the connected user plus _DUMP. It first tries to
			// attach to a job with that name and stops it if one exists, then opens a schema-mode
			// export under the same name. The dump file name joins the current date in YYYYMMDD
			// form with the user name. The export writes to the directory object
			// JALVELIO_BACKUP_DIR and waits for the job to finish before detaching. When an error
			// occurs with a live handle, the job's error log entries go to DBMS_OUTPUT and the
			// error is raised again.
			sb.append("DECLARE \n"
					+ "  H1           NUMBER;\n"
					+ "  JOB_NAME     VARCHAR2(150);\n"
					+ "  BKP_FILENAME VARCHAR2(150);\n"
					+ "  v_logs       ku$_LogEntry;\n"
					+ "  v_row        PLS_INTEGER;\n"
					+ "  v_job_state  VARCHAR2(4000);\n"
					+ "  l_sts        KU$_STATUS;\n"
					+ "BEGIN\n"
					+ '\n'
					+ "  JOB_NAME := USER||'_DUMP';\n"
					+ "  BKP_FILENAME := TO_CHAR(SYSDATE,'YYYYMMDD')||'-'||USER||'DB_BACKUP.DAT';\n"
					+ '\n'
					+ "  BEGIN\n"
					+ '\n'
					+ "    BEGIN\n"
					+ "      H1 := DBMS_DATAPUMP.ATTACH(job_name => JOB_NAME, job_owner => USER);\n"
					+ "    EXCEPTION\n"
					+ "      WHEN OTHERS THEN\n"
					+ "        H1:=NULL;\n"
					+ "    END;\n"
					+ '\n'
					+ "    IF H1 IS NOT NULL THEN\n"
					+ "       DBMS_DATAPUMP.STOP_JOB (handle => H1, immediate => 1, keep_master => 0);    \n"
					+ "    END IF;\n"
					+ "    \n"
					+ "    H1 := DBMS_DATAPUMP.OPEN(operation => 'EXPORT', job_mode => 'SCHEMA', job_name => JOB_NAME, version => 'COMPATIBLE');\n"
					+ '\n'
					+ "    DBMS_DATAPUMP.ADD_FILE(handle => H1, filename => BKP_FILENAME, directory => 'JALVELIO_BACKUP_DIR');\n"
					+ "    DBMS_DATAPUMP.METADATA_FILTER(HANDLE => H1, name => 'SCHEMA_EXPR', value => 'IN(''JALVELIO'')' );\n"
					+ "    DBMS_DATAPUMP.START_JOB(handle => H1);\n"
					+ "    DBMS_DATAPUMP.WAIT_FOR_JOB(H1, v_job_state);\n"
					+ '\n'
					+ "    DBMS_DATAPUMP.DETACH(H1);\n"
					+ '\n'
					+ "  EXCEPTION\n"
					+ "    WHEN OTHERS THEN\n"
					+ "    IF H1 IS NOT NULL THEN\n"
					+ "      dbms_datapump.get_status(H1, 8, 0, v_job_state, l_sts);\n"
					+ "      v_logs := l_sts.error;\n"
					+ '\n'
					+ "      v_row := v_logs.FIRST;\n"
					+ "      LOOP\n"
					+ "        EXIT WHEN v_row IS NULL;\n"
					+ "        dbms_output.put_line('logLineNumber=' || v_logs(v_row).logLineNumber);\n"
					+ "        dbms_output.put_line('errorNumber=' || v_logs(v_row).errorNumber);\n"
					+ "        dbms_output.put_line('LogText=' || v_logs(v_row).LogText);\n"
					+ "        v_row := v_logs.NEXT(v_row);\n"
					+ "      END LOOP;\n"
					+ "      RAISE;\n"
					+ "    END IF;\n"
					+ "    END;\n"
					+ '\n'
					+ "END;\n");
			// The statement is assigned before execute so that the finally block closes it even
			// when execution fails.
			stmt = conn.createStatement();
			stmt.execute(sb.toString());

		} catch (SQLException ex) {
			// Wrapped in an unchecked exception because backup declares no checked exceptions.
			throw new RuntimeException("Erro no backup dos dados.", ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					// A close failure is only logged, so it cannot mask the exception from the try
					// block.
					logger.log(Level.SEVERE, "Error closing callableStatement used for storage backup.", ex);
				}
			}
		}
	}

	/**
	 * Faz a inicialização da tabela auxiliar de chaves primárias, usada para execução de queries
	 * em batch ao invés de executar comandos IN com listas de milhares de itens.
	 * Se a tabela já existir ela é limpa, caso contrário é criada.
	 * @param st Statement da conexão atual.
	 */
	@Override
	protected void initTempPkTable(Statement st) 
	{
		String tempPkTableName = getSqlBuilder().getTempPkTableName();
		// The name is upper-cased because Oracle stores unquoted identifiers in upper case in
		// USER_TABLES; a lower-case 'pks' would never match.
		String checkTableExistsSql = String.format(
				"SELECT 1 FROM USER_TABLES WHERE TABLE_NAME = '%1$s'", tempPkTableName.toUpperCase());

		try {
			ResultSet rs = st.executeQuery(checkTableExistsSql);
			// Any row means the table already exists in the current user's schema, so it is
			// emptied instead of created again.
			if (rs.next()) {
				clearTempPkTable(st);
			} else {
				createTempPkTable(st);
			}
		} catch (SQLException ex) {
			throw new RuntimeException("Erro inicializando a tabela temporária " + tempPkTableName.toUpperCase(), ex);
		}
	}

	/** Realiza a alteração do tipo de um campo de uma tabela. */
	@Override
	public void alterTableColumnType(Statement st, JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) throws FieldTypeChangedException 
	{
		// With the same type and a size that stays equal or grows, for example STRING 50 to 80,
		// the superclass handles the change. STRING 80 to 50, or any type change such as NUMBER to
		// STRING, takes the rebuild path below.
		if ((column.getType() == newColumnType) && (column.getSize() <= newColumnSize)) {
			super.alterTableColumnType(st, table, column, newColumnType, newColumnSize);

		} else {
			Connection myConnection = null;
			Statement myStatement = null;
			String addedTempColumn = null;
			try {
				// This path works on a fresh connection and does not use the caller's statement
				// st.
				myConnection = getJdbcConnectionManager().getNewDatabaseConnection();
				myConnection.setAutoCommit(false);
				myStatement = getJdbcConnectionManager().getNewSqlStatement(myConnection, JdbcConnectionManager.JdbcOperationType.DEFAULT);

				// The ADD fails if the table already has a column with this name.
				String tempColumnName = "TEMP____COLUMN";
				String sql = "ALTER TABLE " + table.getName() + " ADD (" 
						+ tempColumnName + " " + getSqlBuilder().getColumnTypeName(newColumnType, newColumnSize) 
						+ ")";
				myStatement.execute(sql);
				// Set only after the ADD succeeds, so the error path drops the temporary column
				// only when it exists.
				addedTempColumn = tempColumnName;

				// With no WHERE clause every row is converted; one value that cannot be converted,
				// such as text 'abc' to a number, fails the whole UPDATE.
				sql = "UPDATE " + table.getName() 
						+ " SET " 
						+ tempColumnName + " = " + getNewColumnConversionSql(column, newColumnType, newColumnSize);
				myStatement.execute(sql);

				setTableColumnUnused(myStatement, table, column);
				// Once the old column is set unused, the temporary column holds the only copy of
				// the data, so it must no longer be dropped on failure.
				addedTempColumn = null;

				// Renaming gives the new column the old name, so the table keeps the same column
				// names.
				sql = "ALTER TABLE " + table.getName() + " RENAME COLUMN " + tempColumnName + " TO " + column.getName();
				myStatement.execute(sql);

				myConnection.commit();

			} catch (Exception ex) {
				try {
					if (myConnection != null) {
						myConnection.rollback();
					}
					// Oracle DDL commits implicitly, so the rollback cannot remove the added
					// column and it is dropped explicitly here. myStatement is non-null whenever
					// addedTempColumn is set, because the marker is assigned only after a
					// statement executed on it.
					if (addedTempColumn != null) {
						myStatement.execute("ALTER TABLE " + table.getName() + " DROP COLUMN " + addedTempColumn);
					}
				} catch (Exception innerEx) {
					logger.log(Level.SEVERE, 
							"Erro no rollback da alteração com mudança de tipo ou redução de tamanho do campo '" + 
									column.getName() + "' da tabela '" + table.getName() + "'.", 
									innerEx);
				}
				// Cleanup problems were only logged above; the original failure is what reaches
				// the caller.
				throw new RuntimeException("Erro na alteração com mudança de tipo ou redução de tamanho do campo '" + 
						column.getName() + "' da tabela '" + table.getName() + "'.", ex);

			} finally {
				try {
					if (myStatement != null) {
						myStatement.close();
					}
				} catch (Exception ex) {
					logger.log(Level.SEVERE, 
							"Erro no fechamento do statement usado na alteração com mudança de tipo ou redução de tamanho do campo '" + 
									column.getName() + "' da tabela '" + table.getName() + "'.", 
									ex);
				}

				try {
					if (myConnection != null) {
						// The connection is released through the manager that opened it, after the
						// statement is closed.
						getJdbcConnectionManager().closeConnection(myConnection);
					}
				} catch (Exception ex) {
					logger.log(Level.SEVERE, 
							"Erro no fechamento da conexão usada na alteração com mudança de tipo ou redução de tamanho do campo '" + 
									column.getName() + "' da tabela '" + table.getName() + "'.", ex);
				}
			}
		}
	}

	/** Retorna a expressão SQL para conversão do campo do tipo antigo para o tipo novo. */
	private String getNewColumnConversionSql(JdbcColumn column, FieldType newColumnType, int newColumnSize) 
	{
		// Every branch below either assigns a value or throws, because
		// throwUnsupportedColumnTypeException always throws, so this null is never returned.
		String conversionSql = null;

		// The outer switch picks the old type and each inner switch picks the new one; for
		// example, BIGINT column QTY to STRING yields TO_NCHAR(QTY).
		switch (column.getType()) {
		case BIGINT:
		case SMALLINT:
		case OBJECT:

			switch (newColumnType) {
			case BIGINT:
			case SMALLINT:
			case OBJECT:
			case BOOLEAN:
				// Integer-like and boolean targets take the column value as it is, without a
				// conversion function.
				conversionSql = column.getName();
				break;
			case NUMBER:
				conversionSql = "TO_BINARY_DOUBLE(" + column.getName() + ")";
				break;
			case STRING:
				conversionSql = "TO_NCHAR(" + column.getName() + ")";
				break;
			case DATE_TIME:
			case UNDEFINED:
				// DATE_TIME and UNDEFINED targets are rejected with an exception that carries the
				// column and the requested type.
				throw new UnsupportedTypeConversionException(column, newColumnType);

			default:
				throwUnsupportedColumnTypeException(column.getType());
				break;
			}
			break;

		case BOOLEAN:
			switch (newColumnType) {
			case BIGINT:
			case SMALLINT:
			case OBJECT:
			case BOOLEAN:
				conversionSql = column.getName();
				break;
			case NUMBER:
				conversionSql = "TO_BINARY_DOUBLE(" + column.getName() + ")";
				break;
			case STRING:
				conversionSql = "TO_NCHAR(" + column.getName() + ")";
				break;
			case DATE_TIME:
			case UNDEFINED:
				throw new UnsupportedTypeConversionException(column, newColumnType);

			default:
				throwUnsupportedColumnTypeException(column.getType());
				break;
			}
			break;

		case NUMBER:
			switch (newColumnType) {
			case BIGINT:
			case SMALLINT:
			case OBJECT:
			case BOOLEAN:
				// Integer-like and boolean targets pass the value through TO_NUMBER.
				conversionSql = "TO_NUMBER(" + column.getName() + ")";
				break;
			case STRING:
				// The session's decimal separator is used, so 3.5 becomes '3.5' or '3,5'
				// depending on NLS settings.
				conversionSql = "TO_NCHAR(" + column.getName() + ")";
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
			case BOOLEAN:
				conversionSql = "TO_NUMBER(" + column.getName() + ")";
				break;
			case NUMBER:
				// The text must use the session's decimal separator to parse.
				conversionSql = "TO_BINARY_DOUBLE(" + column.getName() + ")";
				break;
			case STRING:
				conversionSql = column.getName();
				break;
			case DATE_TIME:
				// Parsing uses the fixed format from DatabasesDateTimeFormat, so any text that
				// does not match it fails the UPDATE.
				conversionSql = "TO_TIMESTAMP(" + column.getName() + ",'" + DatabasesDateTimeFormat.ORACLE_DATE_TIME_FORMAT_BR + "')";
				break;
			case UNDEFINED:
				throw new UnsupportedTypeConversionException(column, newColumnType);

			default:
				throwUnsupportedColumnTypeException(column.getType());
				break;
			}
			break;

		case DATE_TIME:
			switch (newColumnType) {
			case STRING:
				// Dates are written out with the same format the STRING-to-DATE_TIME branch
				// parses.
				conversionSql = "TO_NCHAR(" + column.getName() + ",'" + DatabasesDateTimeFormat.ORACLE_DATE_TIME_FORMAT_BR + "')";
				break;
			// STRING is the only accepted target; any other, DATE_TIME included, throws.
			default:
				throwUnsupportedColumnTypeException(column.getType());
				break;
			}
			break;

		case UNDEFINED:
			// A column whose old type is UNDEFINED cannot be converted to anything.
			throw new UnsupportedTypeConversionException(column, newColumnType);

		default:
			throwUnsupportedColumnTypeException(column.getType());
			break;
		}

		return conversionSql;
	}

	/** Gera exception de tipo de campo não suportado. */
	private void throwUnsupportedColumnTypeException(FieldType fieldType) {
		// Always throws. Callers use it in switch branches as a throw, and the message names the
		// field type.
		throw new RuntimeException("Tipo de campo '" + fieldType + "' não suportado no Java DB.");
	}
}
