/*
 * Contract for running an Operation and producing its result.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.core.runtime.OperationResult;

public interface OperationExecutor<O extends Operation, R extends OperationResult> {

    /**
     * Key that OperationExecutorFactory passes to ClassFactory to find an operation class's
     * executor companion.
     */
    public final static String COMPANION_TYPE_OPERATION_EXECUTOR = "OperationExecutor";

    O getOperation();

    ExecutionContext getContext();

    void setOperation(O operation);

    void setContext(ExecutionContext context);

    R execute();

}
