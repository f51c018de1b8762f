package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.connection.jdbc.InternalDatabaseConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcException;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

//TODO implementar método que gere schemas para cada sistema separadamente
public class PostgreSqlStorageProvider extends HighEndDatabaseStorageProvider<PostgreSqlSqlBuilder> {
	/**
	 * The key is read with an empty default, so an unset value leaves the bare "pg_dump", looked
	 * up on PATH.
	 */
	private static final Logger logger = Logger.getLogger(PostgreSqlStorageProvider.class.getName());
	private static final String KEY_POSTGRE_SQL_HOME = "runtime.storage.postgreSqlHome";

	@Override
	protected PostgreSqlSqlBuilder createSqlBuilder() {
		return new PostgreSqlSqlBuilder();
	}

	@Override
	protected String getDefaultSchemaName() {
		return null;
	}

	@Override
	public boolean isBackupable() {
		// Backup is offered only when the connection manager is the internal one.
		return getJdbcConnectionManager() instanceof InternalDatabaseConnectionManager;
	}

	@Override
	public void backup(Connection conn, File backupDirectory) {
		//pega nome utilitário pg_dump da pasta de instalação do servidor postgreSQL 
		String postgreSqlHome = RuntimeConfig.getInstance().getString(KEY_POSTGRE_SQL_HOME, "");
		// Example: "/opt/pg/bin" becomes "/opt/pg/bin/pg_dump". A trailing separator is not
		// doubled.
		String pgDumpUtility = postgreSqlHome;
		if (!pgDumpUtility.isEmpty() && !pgDumpUtility.endsWith(File.separator)) {
			pgDumpUtility += File.separator;
		}
		pgDumpUtility += "pg_dump";
		
		//prepara para gravar no arquivo de backup
		String backupFilePath = new File(backupDirectory, "database.bak").getAbsolutePath();
		
		//prepara para gravar o log do pg_dump
		String logFilePath = new File(backupDirectory, "pg_dump.log").getAbsolutePath();

		//prepara dados do processo com o pg_dump
		ProcessBuilder processBuilder = new ProcessBuilder(
				pgDumpUtility,
				"-h", getJdbcConnectionManager().getHost(),
				"-p", getJdbcConnectionManager().getPort().toString(),
				"-U", getJdbcConnectionManager().getUserName(),
				"-v",   //verbosity on
				"-w",   //never prompt: a senha vai em PGPASSWORD
				"-F", "c",  //format = c = custom
				"-f", backupFilePath,   //caminho de gravacao do backup 
				getJdbcConnectionManager().getDatabaseName());

		//pg_dump lê a senha do ambiente (não da entrada padrão)
		processBuilder.environment().put("PGPASSWORD", getJdbcConnectionManager().getPassword());

		//redireciona saida de erro para a saída normal
		processBuilder.redirectErrorStream(true);
		
		//monta comando exatamente como será executado, com aspas qualificando os nomes de arquivos (para o caso de existirem espacos)
		StringBuilder commandLine = new StringBuilder();
		// This line is built only for the log file. ProcessBuilder passes each argument unsplit,
		// so quoting does not change what runs.
		for (String command : processBuilder.command()) {
			// Only the argument equal to the backup path gets quotes. The log path is not an
			// argument.
			boolean isFilePath = command.equals(backupFilePath); 
			if (isFilePath) {
				commandLine.append('\"');
			}
			commandLine.append(command);
			if (isFilePath) {
				commandLine.append('\"');
			}
			commandLine.append(" ");
		}
		// Drops the trailing space. The command list always holds at least the executable, so the
		// length is never zero here.
		commandLine.setLength(commandLine.length()-1);
		
		//executa processo pg_dump
		try {
			// Errors were merged into stdout above, so the single reader below drains both
			// streams.
			Process process = processBuilder.start();
			
			//nesta variavel 'process' há 3 stream de comunicação: input, output e error 
			//das quais:
			// input = informações no console -> saída, logo, ler
			// error = mensagens de log do pg_dump (irá para input) e possíveis msg de erro (quando concatenado a input)

			try (
					//painel de informações do pg_dump (log de execução)
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					
					//arquivo de log do pg_dump
					OutputStreamWriter logFileWriter = new OutputStreamWriter(new FileOutputStream(logFilePath));

					) {
				//grava linha de comando digitada no arquivo de log
				logFileWriter.write(commandLine.toString());
				logFileWriter.write("\n");
				
				//grava linha por linha de log no arquivo de log (lido antes de esperar, para o processo não bloquear com a saída cheia)
				String line = bufferedReader.readLine();
				// The output is read to end of stream before waitFor. Otherwise a full pipe could
				// stall pg_dump and waitFor would never return.
				while (line != null) {
					logFileWriter.write(line);
					logFileWriter.write("\n");
					line = bufferedReader.readLine();
				}
				logFileWriter.flush();

				//espera terminar
				int returnCode = process.waitFor();

				// This exception is caught by the outer handler and wrapped a second time.
				if (returnCode != 0) {
					throw new RuntimeException("O pg_dump retornou código " + returnCode);
				}
				
			}
			
		} catch (Exception ex) {
			// Startup, I/O, interruption and nonzero-exit failures all come out as one
			// RuntimeException. A partly written log file is left in place.
			throw new RuntimeException("Erro na execução do pg_dump.", ex);
		}
	}
	
	@Override
	public boolean isCompressable() {
		return true;	
	}

	@Override
	public void compressTable(Statement st, JdbcTable table) {
		//faz uma análise como garbage collector do banco: preenche estatísticas da tabela para melhorar performance
		//dos selects e libera páginas 
		//não faz VACUUM FULL, que faria um bloqueio da tabela e desativaria recursos que usariam a tabela 
		try {
			// PostgreSQL rejects VACUUM inside a transaction block, so the caller's statement must
			// be in autocommit mode. The table name goes in unquoted.
			String sql = "VACUUM ANALYSE " + table.getName();
			st.execute(sql);
		} catch (Exception ex) {
			throw new RuntimeException("Erro na execução do comando VACUUM ANALYSE na tabela '" + table.getName() + "'.", ex);
		}
	}

	/**
	 * Single quotes are doubled for the literal. Example: o'x becomes 'o''x'. A null name becomes
	 * the text null.
	 */
	private boolean databaseExists(Statement statement, String databaseName) throws SQLException {
		//escapa aspas simples do nome usado como literal
		String escapedName = databaseName != null ? databaseName.replace("'", "''") : null;
		String selectQuery = "SELECT 1 FROM pg_database WHERE datname = '" + escapedName + "'";
		try (ResultSet resultSet = statement.executeQuery(selectQuery)) {
			// True when the query returned at least one row.
			return resultSet.isBeforeFirst();
		}
	}
	
	/**
	 * Ends every session connected to the named database, because PostgreSQL refuses DROP or
	 * RENAME while other sessions are attached.
	 */
	private void terminateBackend(Statement statement, String databaseName) throws SQLException {
		//escapa aspas simples do nome usado como literal
		String escapedName = databaseName != null ? databaseName.replace("'", "''") : null;
		String terminateQuery = "SELECT pg_terminate_backend(pg_stat_activity.pid) "
				+ "FROM pg_stat_activity "
				+ "WHERE datname = '" + escapedName + "'";
		// executeQuery is used because the SELECT returns one row per terminated backend.
		statement.executeQuery(terminateQuery);
	}
	
	@Override
	public void createStorage() {
		try (Connection conn = getJdbcConnectionManager().getNewServerConnection();
				Statement statement = conn.createStatement()) {
			String databaseName = getJdbcConnectionManager().getDatabaseName();
			if (databaseExists(statement, databaseName)) {
				throw new RuntimeException("Já existe um banco de dados com o nome " + databaseName + ".");
			}
			// The name is not quoted, so PostgreSQL folds it to lower case.
			statement.executeUpdate("CREATE DATABASE " + databaseName);
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na criação do banco de dados.", ex);
		} catch (JdbcException ex) {
			throw new RuntimeException("Erro na conexão com o banco de dados.", ex);
		}
	}

	@Override
	public void removeStorage() {
		try (Connection conn = getJdbcConnectionManager().getNewServerConnection();
				Statement statement = conn.createStatement()) {
			String databseName = getJdbcConnectionManager().getDatabaseName();
			// The existence check only gates the session termination. DROP ... IF EXISTS already
			// tolerates a missing database.
			if (databaseExists(statement, databseName)) {
				terminateBackend(statement, databseName);
			}
			statement.executeUpdate("DROP DATABASE IF EXISTS " + databseName);
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na remoção do banco de dados.", ex);
		} catch (JdbcException ex) {
			throw new RuntimeException("Erro na conexão com o banco de dados.", ex);
		}
	}

	@Override
	public void renameStorage(String currentName, String newName) {
		try (Connection conn = getJdbcConnectionManager().getNewServerConnection();
				Statement statement = conn.createStatement()) {
			// Sessions on the old name are ended first, because the rename fails while any are
			// connected.
			terminateBackend(statement, currentName);
			String renameQuery = "ALTER DATABASE " + currentName + " RENAME TO " + newName;
			statement.execute(renameQuery);
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na renomeação do banco de dados.", ex);
		} catch (JdbcException ex) {
			throw new RuntimeException("Erro na conexão com o banco de dados.", ex);
		}
	}

	@Override
	public void alterTableColumnType(Statement st, JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) throws FieldTypeChangedException {
		// Only a type change runs on its own connection. A size-only change uses the caller's
		// statement through super.
		if (column.getType() != newColumnType) {
			//e necessário executar a alteração em um pacote separado por causa das conversões necessárias em caso de alteração de tipos (integer para smallint, integer para varchar, enfim...)
			//e alteração no caso de número de caracteres em campo string
			//pois dependendo do tamanho uma função de conversão que trabalhou corretamente pode falhar.
			
			Connection myConnection = null;
			Statement myStatement = null;
			try {

				//coloca em um novo pacote de execução
				myConnection = getJdbcConnectionManager().getNewDatabaseConnection();
				// Autocommit is turned off so the catch block can roll back a failed alter.
				myConnection.setAutoCommit(false);
				myStatement = getJdbcConnectionManager().getNewSqlStatement(myConnection, JdbcConnectionManager.JdbcOperationType.DEFAULT);
				
				//executa apenas o alter da coluna
				String sql = getSqlBuilder().getAlterTableColumnTypeSql(table, column, newColumnType, newColumnSize);
				// This commits on its own, so a later rollback by the caller does not undo it.
				myStatement.execute(sql);
				
				//faz commit para tornar permanente as alterações
				myConnection.commit();
				
			} catch (Exception ex) {
				// A rollback failure is only logged, so the original error is the one rethrown.
				try {
					if (myConnection != null) {
						myConnection.rollback();
					}
				} catch (Exception innerEx) {
					logger.log(Level.SEVERE, "Erro no rollback da alteração com mudança de tipo ou redução de tamanho do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", innerEx); //TODO fix message
				}
				throw new RuntimeException("Erro na alteração com mudança de tipo ou redução de tamanho do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex);
			} finally {
				// The statement is closed before the connection. Each close has its own try, so
				// one failure does not skip the other.
				try {
					if (myStatement != null) {
						myStatement.close();
					}
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Erro no fechamento do statement usado na alteração com mudança de tipo ou redução de tamanho do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex); //TODO fix message
				}
				try {
					if (myConnection != null) {
						getJdbcConnectionManager().closeConnection(myConnection);
					}
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Erro no fechamento da conexão usada na alteração com mudança de tipo ou redução de tamanho do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex); //TODO fix message
				}
			}
		} else {
			//se não estiver mudando o tipo da coluna, pode executar na mesma operação
			super.alterTableColumnType(st, table, column, newColumnType, newColumnSize);
		}
	}

}
