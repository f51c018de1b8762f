/*
 * Storage provider base for server databases. The existence checks run the builder's SQL on the
 * caller's statement and report whether the query returned any row. Starting, stopping, creating,
 * removing, renaming, backing up and compressing all throw UnsupportedOperationException, so these
 * operations are not offered for this kind of database.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.runtime.connection.jdbc.DatabaseConnectionManager;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class HighEndDatabaseStorageProvider<SB extends HighEndDatabaseSqlBuilder> extends JdbcStorageProvider<SB, DatabaseConnectionManager>{

	
	@Override
	public boolean checkTableExists(Statement st, JdbcTable table) {
		
		try {
			
			String sql = getSqlBuilder().getTableExistsSql(table);
			
			ResultSet rs = st.executeQuery(sql);
			
			// Only the presence of a first row matters and its content is ignored; a query such as
			// select 1 returning one row gives true.
			boolean result = rs.next();
			
			rs.close();
			
			return result;
			
		} catch (SQLException ex) {
			throw new RuntimeException(RuntimeBundle.getString("HighEndDatabaseStorageProvider.MESSAGE_ERRO_VERIFYING_TABLE_EXISTENCE", table.getName()), ex);
		}
	}
	
	@Override
	public boolean checkIndexExists(Statement st, JdbcTable table, String indexName){
		
		try {
			
			String sql = getSqlBuilder().getIndexExistsSql(table, indexName);
			
			ResultSet rs = st.executeQuery(sql);
			
			boolean result = rs.next();
			
			rs.close();
			
			return result;
			
		} catch (SQLException ex) {
			throw new RuntimeException(RuntimeBundle.getString("HighEndDatabaseStorageProvider.MESSAGE_ERRO_VERIFYING_INDEX_EXISTENCE", indexName, table.getName()), ex);
		}
	}
	
	public void startEmbeddedStorage(){
		throw new UnsupportedOperationException("Start embedded storage not supported.");
	}
	
	public void shutdownEmbeddedStorage(){
		throw new UnsupportedOperationException("Shutdown embedded storage not supported.");
	}
	
	public void createStorage(){
		throw new UnsupportedOperationException("Create storage not supported.");
	}
	
	public void removeStorage(){
		throw new UnsupportedOperationException("Remove storage not supported.");
	}
	
	public void renameStorage(String currentName, String newName){
		throw new UnsupportedOperationException("Rename storage not supported.");
	}
	
	public void backup(Connection conn, File backupDirectory){
		throw new UnsupportedOperationException("Backup not supported.");
	}

	
	public void compressTable(Statement st, JdbcTable table){
		throw new UnsupportedOperationException("Backup not supported.");
	}
	
}
