/*
 * Request to check the JDBC connection with the given id; it carries only that id and the model id
 * handed to AbstractOperation. The outcome arrives as a TestJdbcConnectionResult, whose error is
 * set when the check fails.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de teste de conexão JDBC.
 * 
 */
@ClassId("TestJdbcConnectionOperation")
public class TestJdbcConnectionOperation extends AbstractOperation implements Operation, Serializable {
	
    private String jdbcConnectionId;

    //Builders
    public TestJdbcConnectionOperation(String modelId, String jdbcConnectionId) {
        super(modelId);
        this.jdbcConnectionId = jdbcConnectionId;
    }

    //Getters
    public String getJdbcConnectionId() {
        return jdbcConnectionId;
    }

    //Métodos redefinidos
    @Override
    public String getName() {
        return "Teste de conexão JDBC";
    }
    
}
