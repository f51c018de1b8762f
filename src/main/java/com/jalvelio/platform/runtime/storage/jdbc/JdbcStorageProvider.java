package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.util.RandomGuid;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base for JDBC storages. Each schema operation gets its SQL from the SqlBuilder and runs
 * it on the caller's Statement. Any failure is rethrown as a RuntimeException that names the table
 * or column involved. Subclasses supply the builder, the default schema, the existence checks and
 * the storage-level operations.
 */
public abstract class JdbcStorageProvider <SB extends SqlBuilder, CM extends JdbcConnectionManager>
{
	private static final Logger logger = Logger.getLogger(JdbcStorageProvider.class.getName());
	
	private final SB sqlBuilder;
	private CM jdbcConnectionManager;
	/**
	 * Records whether this provider instance has created the temporary pk table. initTempPkTable
	 * reads it to choose between creating and clearing the table.
	 */
	private boolean tempPkTableCreated = false;
	
	
	public JdbcStorageProvider()
	{
		// createSqlBuilder runs inside the base constructor, before any subclass field
		// initialisers. An override must not depend on subclass instance state.
		sqlBuilder = createSqlBuilder();
		jdbcConnectionManager = null;
	}
	
	public CM getJdbcConnectionManager()
	{
		return jdbcConnectionManager;
	}

	public void setJdbcConnectionManager(CM jdbcConnectionManager)
	{
		this.jdbcConnectionManager = jdbcConnectionManager;
	}


	public boolean isTempPkTableCreated()
	{
		return tempPkTableCreated;
	}

	/**
	 * Setting this to false makes the next initTempPkTable create the table again instead of
	 * clearing it.
	 */
	public void setTempPkTableCreated(boolean tempPkTableCreated)
	{
		this.tempPkTableCreated = tempPkTableCreated;
	}


	public void createTable(Statement st, JdbcTable table)
	{
		try{
			String sql = sqlBuilder.getCreateTableSql(table);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na criação da tabela '" + table.getName() + "'.", ex);
		}
	}
	
	public void addTableColumn(Statement st, JdbcTable table, JdbcColumn newColumn)
	{
		try{
			String sql = sqlBuilder.getAddTableColumnSql(table, newColumn);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na criação do campo '" + newColumn.getName() + "' da tabela '" + table.getName() + "'.", ex);
		}
	}
	
	public void alterTableColumnType(Statement st, JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) throws FieldTypeChangedException 
	{
		try{
			String sql = getSqlBuilder().getAlterTableColumnTypeSql(table, column, newColumnType, newColumnSize);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na alteração com mudança de tipo ou redução de tamanho do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex);
		}
	}
	
	public void alterTableColumnNullable(Statement st, JdbcTable table, JdbcColumn column, boolean newColumnKey)
	{
		try{
			String sql = getSqlBuilder().getAlterTableColumnNullableSql(table, column, newColumnKey);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na alteração da constraint null do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex);
		}
	}
	
	public void dropTableColumn(Statement st, JdbcTable table, JdbcColumn column) 
	{
		try{
			String sql = sqlBuilder.getDropTableColumnSql(table, column.getName());
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na remoção do campo '" + column.getName() + "' da tabela '" + table.getName() + "'.", ex);
		}
	}
	
	public void renameTableColumn(Statement st, JdbcTable table, JdbcColumn column, String newColumnName) 
	{
		try{
			String sql = sqlBuilder.getRenameTableColumnSql(table, column, newColumnName);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro ao renomear campo '" + column.getName() + "' da tabela '" + table.getName() + "' para '" + newColumnName + "'.", ex);
		}
	}
	
	public void createIndex(Statement st, JdbcTable table, String indexName, List<JdbcColumn> indexColumns, boolean unique)
	{
		try{
			// The index is built only when the table has at least one key column. Otherwise the
			// call does nothing and raises no error.
			if(table.getKeyColumns().size() > 0){
				String sql = sqlBuilder.getCreateIndexSql(table, indexName, indexColumns, unique);
				st.execute(sql);
			}			
		} catch(Exception ex){
			throw new RuntimeException("Erro na criação do índice '" + indexName + "' da tabela '" + table.getName() + "'.", ex);
		}
	}
	

	public void dropIndex(Statement st, JdbcTable table, String indexName)
	{
		try{
			// An index that does not exist is skipped, so dropping it twice is harmless.
			if(checkIndexExists(st, table, indexName)){
				String sql = sqlBuilder.getDropIndexSql(table, indexName);
				st.execute(sql);
			}
		} catch(Exception ex){
			throw new RuntimeException("Erro ao remover índice '" + indexName + "' da tabela '" + table.getName() + "'.", ex);
		}
	}


	public void dropTable(Statement st, JdbcTable table)
	{
		try{
			// A table that does not exist is skipped, so this can run on tables that were never
			// created.
			if(checkTableExists(st, table)){
				String sql = sqlBuilder.getDropTableSql(table);
				st.execute(sql);
			}
		} catch(Exception ex){
			throw new RuntimeException("Erro ao remover tabela '" + table.getName() + "'.", ex);
		}
	}
	
	
	public void renameTable(Statement st, JdbcTable table, String newTableName)
	{
		try{
			String sql = sqlBuilder.getRenameTableSql(table, newTableName);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro ao renomear tabela '" + table.getName() + "'.", ex);
		}
	}
	
	
	public SB getSqlBuilder()
	{
		return sqlBuilder;
	}
	

	public void clearTempPkTable(Statement st)
	{
		try{
			String sql = sqlBuilder.getDeleteAllTempPkTableSql();
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na remoção dos dados da tabela temporária de leitura.", ex);
		}
	}


	public void createTempPkTable(Statement st)
	{
		try{
			String sql = sqlBuilder.getCreateTempPkTableSql();
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na criação da tabela temporária de leitura.", ex);
		}
	}
	

	public void removReferencedPksFromTempPkTable(Statement st, JdbcTable table, JdbcColumn column)
	{
		try{
			String sql = sqlBuilder.getRemoveReferencedPksFromTempPkTableSql(table, column);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na remoção de chaves temporárias referenciadas pela tabela '" + 
					table.getName() + "' e coluna '" + column + "'.", ex);
		}
	}
	

	public int removeElementsBasedOnTempPkTable(Statement st, JdbcTable table)
	{
		try{
			String sql = sqlBuilder.getRemoveElementsBasedOnTempPkTableSql(table);
			// Returns the number of rows deleted, as reported by executeUpdate.
			return st.executeUpdate(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na remoção dos registros da tabela '" + 
					table.getName() + "' com base na tabela temporária de chaves.", ex);
		}
	}


	public void dropConstraint(Statement st, JdbcTable table, String constraintName) 
	{
		try{
			String sql = sqlBuilder.getDropConstraintSql(table, constraintName);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na remoção da constraint '" + 
					table.getPkConstratintName() + "' de chave primária da tabela '" + 
					table.getName() + "'.", ex);
		}
	}


	public void addPkConstraint(Statement st, JdbcTable table) 
	{
		try{
			String sql = sqlBuilder.getAddPkConstraintSql(table);
			st.execute(sql);
		} catch(Exception ex){
			throw new RuntimeException("Erro na criação da constraint '" + 
					table.getPkConstratintName() + "' de chave primária da tabela '" + 
					table.getName() + "'.", ex);
		}
	}


	public final String getPkConstraintName(Statement st, JdbcTable table) 
	{
		ResultSet pkInfoResultSet = null;
		try{
			DatabaseMetaData metaData = st.getConnection().getMetaData();
			// The catalog comes from the connection and the schema from getDefaultSchemaName. Only
			// the first row's PK_NAME is read, and null means the table has no primary key.
			pkInfoResultSet = metaData.getPrimaryKeys(st.getConnection().getCatalog(), getDefaultSchemaName(), table.getName());
			if(pkInfoResultSet != null && pkInfoResultSet.next()){
				return pkInfoResultSet.getString("PK_NAME");
			} else {
				return null;
			}
		} catch(Exception ex){
			throw new RuntimeException("Erro na obtenção do nome da constraint da chave primária da tabela '" + table.getName() + "'.", ex);
		} finally {
			// Close failures are only logged, so they cannot replace the returned name or the
			// original exception.
			if(pkInfoResultSet != null){
				try{
					pkInfoResultSet.close();
				}catch(Exception ex){
					logger.log(Level.WARNING, "Error closing pk info resultSet for table '" + table.getName() + "'.", ex);
				}
			}
		}
	}
	
	
	/**
	 * The column is renamed instead of dropped, and dropTableUnusedColumns removes it later by its
	 * "to_drop__" prefix. Any nullable change happens before the rename, while the column still
	 * has its original name.
	 */
	public void setTableColumnUnused(Statement st, JdbcTable table, JdbcColumn column) 
	{
		try{
			// do an alter to remove "not null" constraint if a primary key field
			if(column.isKey()){
				alterTableColumnNullable(st, table, column, false);
			}
			
			String newColumnName = getNewUnusedColumnName(column);
			renameTableColumn(st, table, column, newColumnName);
		} catch(Exception ex){
			throw new RuntimeException("Erro ao definir a coluna '" + column.getName() + "' da tabela '" + table.getName() + "' como não utilizada.", ex);
		}
	}
	
	
	private String getNewUnusedColumnName(JdbcColumn column) 
	{
		// The result is "to_drop__", then the internal name, an underscore and the first 8
		// characters of a new random guid. The suffix keeps repeated retirements of the same
		// column from colliding.
		return  "to_drop__" + column.getInternalName() + "_" + new RandomGuid().toString().substring(0, 8);
	}
	
	
	public void dropTableUnusedColumns(Statement st, JdbcTable table) 
	{
		try{
			logger.log(Level.FINE, "Removendo colunas não utilizadas da tabela ''{0}''", table.getName());
			DatabaseMetaData metaData = st.getConnection().getMetaData();
			// A null catalog means the catalog is not used to narrow the search. The prefix is
			// converted to the builder's default case so it matches how the database stores the
			// renamed names, and "%" matches the rest of the name.
			ResultSet resultSet = metaData.getColumns(
					null, 
					getDefaultSchemaName(), 
					table.getName(), 
					getSqlBuilder().convertColumnToDefaultCase("to_drop__") + "%");
			while(resultSet.next()){
				// Column 4 of a DatabaseMetaData.getColumns result is COLUMN_NAME.
				String columnName = resultSet.getString(4);
				// The first failed drop stops the loop, so later unused columns stay in place
				// until the next call.
				try{
					logger.log(Level.FINE, "Removendo coluna ''{0}'' da tabela ''{1}''", new Object[]{columnName, table.getName()});
					String sql = sqlBuilder.getDropTableColumnSql(table, columnName);
					st.execute(sql);
				} catch(Exception ex){
					throw new RuntimeException("Erro na remoção do campo não utilizado '" + columnName + "' da tabela '" + table.getName() + "'.", ex);
				}
			}
			
			logger.log(Level.FINE, "Remoção das colunas não utilizadas da tabela ''{0}'' concluída.", table.getName());
			
		} catch(Exception ex){
			throw new RuntimeException("Erro ao remover colunas não utilizadas da tabela '" + table.getName() + "'.", ex);
		} 
	}

	
	/**
	 * Sets the value of a field statement parameter.
	 * 
	 * @param prepStatement The prepared statement to configure the parameter.
	 * @param parameterIndex The index of the parameter in the prepared statement.
	 * @param field The field to configure the parameter value.
	 * @param value The value to set.
	 * 
	 * @throws SQLException
	 */
	public void setStatementParameterValue(PreparedStatement prepStatement, int parameterIndex, ElementField field, Object value) throws SQLException 
	{
		// This check sits outside the try block, so a null key value surfaces as an
		// IllegalArgumentException rather than being wrapped.
		if(value == null && field.isKey()){
			throw new IllegalArgumentException("O campo '" + field.getName() + "' é chave e não pode ser nulo.");
		}
		
		try{
			getJdbcConnectionManager().setStatementParameterValue(prepStatement, parameterIndex, field.getFieldType(), value);
		} catch(Exception ex){
			throw new RuntimeException("Erro na configuração do campo '" + field.getName() + "'.", ex);
		}
	}
	

	protected void initTempPkTable(Statement st)
	{
		// The first call creates the table and later calls only empty it. The flag is set only
		// after creation succeeds, so a failed create is attempted again on the next call.
		if(tempPkTableCreated){
			clearTempPkTable(st);
		}else{
			createTempPkTable(st);
			tempPkTableCreated = true;
		}
	}

	
	/**
	 * Returns true if the storage must have custom backup features (not the 
	 * standard jdbc only backup).
	 * 
	 * @return True if the storage must have custom backup features.
	 */
	public abstract boolean isBackupable();
	

	/**
	 * Returns true if the storage allows table compression.
	 * 
	 * @return True if the storage allows table compression.
	 */
	public abstract boolean isCompressable();
	

	/**
	 * Check if a tables exists in the storage.
	 * 
	 * @param st The statement that must be used for operation.
	 * @param table The table to check.
	 * 
	 * @return True if the table exists, false if not
	 */
	public abstract boolean checkTableExists(Statement st, JdbcTable table);
		
		
	/**
	 * Check if a index exists in a table in the storage.
	 * 
	 * @param st The statement that must be used for operation.
	 * @param table The table to check.
	 * @param indexName The name of the index to check.
	 * 
	 * @return True if the index exists, false if not
	 */
	public abstract boolean checkIndexExists(Statement st, JdbcTable table, String indexName);

	
	/**
	 * Creates the class responsible for generation sql statements for 
	 * this storage provider. Sub-classes must return an instance of 
	 * their sql builder class.
	 * 
	 * @return An instance of the sql builder for this storage provider.
	 */
	protected abstract SB createSqlBuilder();
	
	
	/**
	 * Returns the default schema name for the storage provider.
	 * 
	 * @return The default schema name.
	 */
	protected abstract String getDefaultSchemaName();
	
	
	/**
	 * Performs a storage backup. Sub-classes must override for 
	 * specific storages.
	 * 
	 * @param con The connection that must be used for operation. 
	 * @param outputFile The backup output file.
	 */
	public abstract void backup(Connection con, File outputFile);


	/**
	 * Starts the embedded engine for the storage (if exists).
	 * 
	 */
	public abstract void startEmbeddedStorage();
	
	
	/**
	 * Shuts down the embedded engine for the storage (if exists).
	 * 
	 */
	public abstract void shutdownEmbeddedStorage();


	/**
	 * Creates the jdbc storage (database, tablespace, keyspace, etc.).
	 * 
	 */
	public abstract void createStorage();
	
	
	/**
	 * Removes the jdbc storage.
	 * 
	 */
	public abstract void removeStorage();


	/**
	 * Renames the jdbc storage.
	 * 
	 * @param oldName The old name of the storage.
	 * @param newName The new name of the storage.
	 */
	public abstract void renameStorage(String oldName, String newName);
	
	
	/**
	 * Compress an existing table.
	 * 
	 * @param st The statement that must be used for operation.
	 * @param table The table to compress.
	 */
	public abstract void compressTable(Statement st, JdbcTable table);

}
