/*
 * Holds a description fixed at construction, plus an existence-check SQL string and a setup SQL
 * string that stay null until their setters are called.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

public class InitialSetupSql {
	
	private final String description;
	private String existsSql;
	private String setupSql;
	
	public InitialSetupSql(String description) {
		super();
		this.description = description;
	}

	public String getExistsSql() {
		return existsSql;
	}

	public String getSetupSql() {
		return setupSql;
	}

	public void setExistsSql(String existsSql) {
		this.existsSql = existsSql;
	}

	public void setSetupSql(String setupSql) {
		this.setupSql = setupSql;
	}

	public String getDescription() {
		return description;
	}
	
}
