/*
 * Builds a column type label, appending the size in parentheses when positive, e.g. VARCHAR(50).
 */
package com.jalvelio.platform.runtime.connection.jdbc;

public class SqlColumnUtil {

    private SqlColumnUtil() {

    }

    public static String getColumnTypeDisplayText(String columnTypeName, int columnSize) {
        return columnTypeName + ((columnSize > 0) ? "(" + columnSize + ")" : "");
    }

}
