/*
 * Request to run one SQL statement over a named JDBC connection, with a row limit. The answer is a
 * SqlCommandResult, which holds either rows or an update count. Like the other operations, it only
 * stores values and passes the model id to AbstractOperation.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de execução de comando SQL num banco de dados via conexão JDBC.
 * 
 */
@ClassId("SqlCommandOperation")
public class SqlCommandOperation extends AbstractOperation implements Operation,  Serializable {
	
    private String jdbcConnectionId;
    private String sql;
    /**
     * The limit is passed through as given; this class neither checks it for zero or negative
     * values nor enforces it.
     */
    private int maxRowCount;

    //Builders
    public SqlCommandOperation(String modelId, String jdbcConnectionId, String sql, int maxRowCount) {
        super(modelId);
        
        this.jdbcConnectionId = jdbcConnectionId;
        this.sql = sql;
        this.maxRowCount = maxRowCount;
    }

    //Getters
    public String getJdbcConnectionId() {
        return jdbcConnectionId;
    }

    public String getSql() {
        return sql;
    }
    
    //Métodos redefinidos
    @Override
    public String getName() {
        return "Execução de comando SQL";
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }
    
}
