/*
 * Extends the general execution context with what a running data flow needs: the flow itself, its
 * task info, the shared counters and a record limit.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.ExecutionContext;

/**
 * <p>
 * Interface do contexto de execução.
 * </p>
 */
public interface DataFlowExecutionContext extends ExecutionContext {

    DataFlow getDataFlow();

    TaskInfo getTaskInfo();

    DataFlowCounter getDataFlowCounter();

    int getMaxDataCount();
}
