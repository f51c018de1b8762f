/*
 * Base class for operation executors that stores the operation and execution context and leaves
 * execute() to subclasses. OperationExecutorFactory fills both through the setters, so both
 * getters return null until those setters have run.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.core.runtime.OperationResult;

public abstract class AbstractOperationExecutor<O extends Operation, R extends OperationResult> implements OperationExecutor<O, R> {

    private O operation;

    private ExecutionContext context = null;

    public AbstractOperationExecutor() {
        this.operation = null;
    }

    @Override
    public O getOperation() {
        return operation;
    }

    @Override
    public ExecutionContext getContext() {
        return context;
    }

    @Override
    public void setOperation(O operation) {
        this.operation = operation;
    }

    @Override
    public void setContext(ExecutionContext context) {
        this.context = context;
    }
}
