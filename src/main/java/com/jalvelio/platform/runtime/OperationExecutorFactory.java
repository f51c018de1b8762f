/*
 * Static factory that builds the executor for an operation.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.classfactory.ClassFactory;

public class OperationExecutorFactory {

    private OperationExecutorFactory() {
    }

    /**
     * The executor class is resolved from the operation's runtime class through ClassFactory's
     * companion lookup. The context is set before the operation. Every failure, including a null
     * operation, is rethrown as a RuntimeException whose message names the operation, or null when
     * the operation is null. The returned type T is an unchecked cast, so a mismatch shows up at
     * the caller.
     */
    public static <T extends OperationExecutor> T newInstance(ExecutionContext context, Operation operation) {
        try {
            if (operation == null) {
                throw new IllegalArgumentException(RuntimeBundle.getString("OperationExecutorFactory.MESSAGE_OPERATOR_CAN_NOT_BE_NULL"));
            }

            T operationExecutor = (T) ClassFactory.newCompanionInstance(operation.getClass(), OperationExecutor.COMPANION_TYPE_OPERATION_EXECUTOR);
            operationExecutor.setContext(context);
            operationExecutor.setOperation(operation);
            return operationExecutor;
        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("OperationExecutorFactory.MESSAGE_ERROR_LOADING_OPERATION_EXECUTOR", operation == null ? null : operation.getName()), ex);
        }
    }

}
