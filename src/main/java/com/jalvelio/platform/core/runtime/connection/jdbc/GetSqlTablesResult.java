/*
 * Answer to GetSqlTablesOperation: holds the SqlTable list given to the constructor and hands back
 * that same reference, and SqlTable's compareTo lets callers sort it by catalog, schema and name.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado da operação {@link GetSqlTablesOperation}.
 * 
 */
public class GetSqlTablesResult implements OperationResult, Serializable {
	
    private List<SqlTable> tables;

    //Builders
    public GetSqlTablesResult(List<SqlTable> tables) {
        this.tables = tables;
    }

    //Getters
    public List<SqlTable> getTables() {
        return tables;
    }
    
}
