/*
 * Checks whether a configured JDBC connection can be reached. It looks up the connection by id,
 * gets a manager for it from ManagerFactory with this executor's context, and calls
 * testConnection. Success gives an empty result, and a JdbcException is returned inside the result
 * instead of being thrown.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.StackTraceException;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "TestJdbcConnectionOperation", type = "OperationExecutor")
public class TestJdbcConnectionExecutor extends AbstractOperationExecutor<TestJdbcConnectionOperation, TestJdbcConnectionResult> implements OperationExecutor<TestJdbcConnectionOperation, TestJdbcConnectionResult> {

    public TestJdbcConnectionExecutor() {

    }

    @Override
    public TestJdbcConnectionResult execute() {

        JdbcConnection jdbcConnection = getContext().getModel().getConnections().getJdbcConnections().getById(getOperation().getJdbcConnectionId());
        if (jdbcConnection == null) {
            // An unknown id is thrown, unlike a failed connection attempt, which is reported in
            // the result.
            throw new RuntimeException("Unknown JDBC connection id: " + getOperation().getJdbcConnectionId());
        }
        JdbcConnectionManager jdbcConnectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(jdbcConnection);
        jdbcConnectionManager.setContext(getContext());
        
        //TEST CONNECTION
        try {
            jdbcConnectionManager.testConnection();
            return new TestJdbcConnectionResult();
        } catch (JdbcException ex) {
            // Only JdbcException is turned into a result; any other exception from the test is
            // thrown to the caller.
            return new TestJdbcConnectionResult(new StackTraceException(ex));
        }

    }

}
