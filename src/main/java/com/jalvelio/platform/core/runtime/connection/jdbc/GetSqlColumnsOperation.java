/*
 * Request object naming a JDBC connection and a table whose columns are to be listed. It holds
 * only these two ids plus the model id passed to AbstractOperation, and GetSqlColumnsResult
 * carries the answer back. The class is tagged with a @ClassId equal to its simple class name.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de obtenção de lista de colunas de uma tabela de conexão JDBC.
 * 
 */
@ClassId("GetSqlColumnsOperation")
public class GetSqlColumnsOperation extends AbstractOperation implements Operation, Serializable {
	
    private String jdbcConnectionId;
    /**
     * The table name is stored exactly as given, with no qualification or null check applied here.
     */
    private String table;

    //Builders
    public GetSqlColumnsOperation(String modelId, String jdbcConnectionId, String table) {
        super(modelId);
        this.jdbcConnectionId = jdbcConnectionId;
        this.table = table;
    }

    //Métodos redefinidos
    @Override
    public String getName() {
        return "Obtenção de tabelas de conexão JDBC.";
    }

    //Getters
    public String getJdbcConnectionId() {
        return jdbcConnectionId;
    }

    public String getTable() {
        return table;
    }
    
}
