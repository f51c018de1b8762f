/*
 * Holds day-first date-time format patterns with milliseconds for two database dialects.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

class DatabasesDateTimeFormat {
		
	public static String ORACLE_DATE_TIME_FORMAT_BR = "DD/MM/YYYY HH24:MI:SS.FF3";
	public static String POSTGRES_DATE_TIME_FORMAT_BR = "DD/MM/YYYY HH24:MI:SS.MS";
	
}
