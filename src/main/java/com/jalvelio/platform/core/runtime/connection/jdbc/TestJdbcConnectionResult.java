/*
 * Outcome of a connection test: the no-argument constructor means success and the other stores the
 * failure. success() is only a null check on the error, so passing null to the second constructor
 * also reads as success.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.util.StackTraceException;

import java.io.Serializable;

/**
 * Resultado da operação {@link TestJdbcConnectionOperation}.
 * 
 */
public class TestJdbcConnectionResult implements OperationResult, Serializable {
    private StackTraceException error;

    public TestJdbcConnectionResult() {
        this.error = null;
    }
    
    public TestJdbcConnectionResult(StackTraceException error) {
        this.error = error;
    }
    
    //Métodos
    public boolean success() {
        return error == null;
    }

    //Getters
    public StackTraceException getError() {
        return error;
    }
}
