/*
 * Lists the tables and views of a database reached through a JDBC connection in the model. It
 * resolves the connection by id, creates its manager with ManagerFactory, sets the execution
 * context, and calls getSqlTables with no filter. Database errors come out as unchecked
 * exceptions.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.List;

/**
 * Gets a list of all tables and views defined in a database.
 *
 */
@CompanionClass(classId = "GetSqlTablesOperation", type = "OperationExecutor")
public class GetSqlTablesExecutor extends AbstractOperationExecutor<GetSqlTablesOperation, GetSqlTablesResult> implements OperationExecutor<GetSqlTablesOperation, GetSqlTablesResult> {

    @Override
    public GetSqlTablesResult execute() {

        JdbcConnection jdbcConnection = getContext().getModel().getConnections().getJdbcConnections().getById(getOperation().getJdbcConnectionId());

        // A missing id stops the operation here with the unknown id in the message.
        if (jdbcConnection == null) {
            throw new RuntimeException("Unknown JDBC connection id: " + getOperation().getJdbcConnectionId());
        }

        JdbcConnectionManager jdbcConnectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(jdbcConnection);

        // The manager needs the context before querying, since some managers read connection
        // settings from it in setContext.
        jdbcConnectionManager.setContext(getContext());

        try {
            List<SqlTable> sqlTables = jdbcConnectionManager.getSqlTables();
            return new GetSqlTablesResult(sqlTables);
        }
        catch (JdbcException ex) {
            // The checked JdbcException becomes a RuntimeException with the same message and the
            // original as cause, because execute cannot throw checked exceptions.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
