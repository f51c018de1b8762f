/*
 * Answer to GetSqlColumnsOperation: wraps the SqlColumn list handed to the constructor and returns
 * that same list reference from the getter, with no copy or null check.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado da operação {@link GetSqlColumnsOperation}.
 * 
 */
public class GetSqlColumnsResult implements OperationResult, Serializable {
	
    private List<SqlColumn> columns;

    //Builders
    public GetSqlColumnsResult(List<SqlColumn> columns) {
        this.columns = columns;
    }

    //Getters
    public List<SqlColumn> getColumns() {
        return columns;
    }
    
}
