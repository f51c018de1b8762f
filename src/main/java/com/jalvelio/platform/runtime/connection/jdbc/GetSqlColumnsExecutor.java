/*
 * Lists the columns of one table for a JDBC connection defined in the model. It looks the
 * connection up by id, builds its manager through ManagerFactory, gives the manager the execution
 * context, and asks it for the columns of the operation's table. A JdbcException is rethrown
 * unchecked with the same message.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.List;

/**
 * Gets a list of all columns for a SQL table.
 *
 */
@CompanionClass(classId = "GetSqlColumnsOperation", type = "OperationExecutor")
public class GetSqlColumnsExecutor extends AbstractOperationExecutor<GetSqlColumnsOperation, GetSqlColumnsResult> implements OperationExecutor<GetSqlColumnsOperation, GetSqlColumnsResult> {

    @Override
    public GetSqlColumnsResult execute() {

        JdbcConnection jdbcConnection = getContext().getModel().getConnections().getJdbcConnections().getById(getOperation().getJdbcConnectionId());

        // An id that is not in the model fails here instead of passing null on to ManagerFactory.
        if (jdbcConnection == null) {
            throw new RuntimeException("Unknown JDBC connection id: " + getOperation().getJdbcConnectionId());
        }

        JdbcConnectionManager jdbcConnectionManager = (JdbcConnectionManager) ManagerFactory.newInstance(jdbcConnection);

        // The context must be set before any query, because managers such as
        // InternalDatabaseConnectionManager load their host, port and credentials in setContext.
        jdbcConnectionManager.setContext(getContext());

        try {
            List<SqlColumn> sqlColumns = jdbcConnectionManager.getSqlColumns(getOperation().getTable());
            return new GetSqlColumnsResult(sqlColumns);
        }
        catch (JdbcException ex) {
            // execute declares no checked exceptions, so the JdbcException is wrapped, keeping
            // both its message and its cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
