/*
 * Result of a SQL statement in one of two modes, chosen by the constructor: a result set with
 * column descriptions and rows, or an update count with no rows. In result-set mode updateCount is
 * -1. In update mode columns and rows are null, getRowCount returns -1, and getColumns and
 * getValue throw, so callers should check isResultSet first.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

/**
 * Armazena o resultado de uma execução de comando SQL.
 * 
 */
public class SqlCommandResult implements OperationResult, Serializable {
	
    private List<SqlColumn> columns;
    private List<Object[]> valuesList;
    private int updateCount;

    //Builders
    public SqlCommandResult(List<SqlColumn> columns, List<Object[]> valuesList) {
        this.columns = columns;
        this.valuesList = valuesList;
        this.updateCount = -1;
    }
    
    public SqlCommandResult(int updateCount) {
        this.columns = null;
        this.valuesList = null;
        this.updateCount = updateCount;
    }
    
    //Getters
    public List<SqlColumn> getColumns() {
        if (valuesList == null) {
            throw new RuntimeException("No columns returned, check the getRowCount() for the number of affected rows.");
        }

        return columns;
    }
    
    public Object getValue(int row, int column) {
        if (valuesList == null) {
            throw new RuntimeException("No values returned, check the getRowCount() for the number of affected rows.");
        }

        // The row index comes first, then the position inside that row's array: getValue(0, 2)
        // reads the third entry of the first row, and out-of-range indexes throw from the list or
        // the array.
        return valuesList.get(row)[column];
    }
    
    public int getRowCount() {
        if (valuesList != null) {
            return valuesList.size();
        }
        return -1;
    }
    
    public int getUpdateCount() {
        return updateCount;
    }
    
    public boolean isResultSet() {
        return columns != null;
    }
}
