/*
 * Request object asking for the tables reachable through one JDBC connection, identified only by
 * its id, while the model id goes to AbstractOperation. The answer comes back as a
 * GetSqlTablesResult. The class is tagged with a @ClassId equal to its simple class name.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de obtenção de lista de tabelas de conexão JDBC.
 * 
 */
@ClassId("GetSqlTablesOperation")
public class GetSqlTablesOperation extends AbstractOperation implements Operation, Serializable {
	
    private String jdbcConnectionId;

    //Builders
    public GetSqlTablesOperation(String modelId, String jdbcConnectionId) {
        super(modelId);
        this.jdbcConnectionId = jdbcConnectionId;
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
    
}
