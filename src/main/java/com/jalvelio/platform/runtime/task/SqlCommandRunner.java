/*
 * Runs the task's SQL on its JDBC connection through an executor from OperationExecutorFactory,
 * capped at MAX_ROW_COUNT rows. Unless cancellation was requested, it logs the column count of a
 * returned table or the number of changed rows, then sets SUCCESS or CANCELED. Exceptions from the
 * executor are not caught here, so they reach TaskRunner.call.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.SqlCommand;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;
import com.jalvelio.platform.runtime.OperationExecutorFactory;
import com.jalvelio.platform.runtime.connection.jdbc.SqlCommandExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.logging.Logger;

@CompanionClass(classId = "SqlCommand", type = "Manager")
public class SqlCommandRunner extends TaskRunner<SqlCommand> {

    private static final Logger logger = Logger.getLogger(SqlCommandRunner.class.getName());

    /**
     * Row cap handed to the operation for result sets.
     */
    private final static int MAX_ROW_COUNT = 1000;

    @Override
    public void executeTask() throws Exception {

        getTaskInfo().setStatusText("Inicializando");
        
        final SqlCommandOperation operation = new SqlCommandOperation(getContext().getModel().getId(), getTask().getJdbcConnection().getId(), getTask().getSql(), MAX_ROW_COUNT);
        
        final SqlCommandExecutor executor = (SqlCommandExecutor) OperationExecutorFactory.newInstance(getContext(), operation);

        getTaskInfo().setStatusText("Executando comando SQL");
        getTaskInfo().addLog("Executando comando SQL");
        // Blocks until the command finishes; cancellation is looked at only after it returns.
        final SqlCommandResult result = executor.execute();

        if (!getTaskInfo().isCancelRequested()) {

            if (result.isResultSet()) {
                final String msg = "Tabela com " + result.getColumns().size() + " coluna(s) retornada.";
                getTaskInfo().addLog(msg);
            } else if (result.getUpdateCount() >= 0) {
                getTaskInfo().addLog(result.getUpdateCount() + " registro(s) alterado(s).");
            }
        }

        if (!getTaskInfo().isCancelRequested()) {

            getTaskInfo().setStatus(EventStatus.SUCCESS);
            getTaskInfo().setStatusText("Terminado com sucesso.");
            
            getTaskInfo().addLog("Terminado com sucesso.");

        } else {

            getTaskInfo().setStatus(EventStatus.CANCELED);
            getTaskInfo().setStatusText("Cancelado.");
            
            getTaskInfo().addLog("Cancelado.");
        }
    }
}
