/*
 * Handles the runtime-details operation for a data flow. When the operation's remove flag is set,
 * its only action is to have the repository remove the flow's files.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.core.runtime.task.dataflow.SetDataFlowRuntimeDetailsOperation;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Executor da operação {@link SetDataFlowRuntimeDetailsOperation}.
 */
@CompanionClass(classId = "SetDataFlowRuntimeDetailsOperation", type = "OperationExecutor")
public class SetDataFlowRuntimeDetailsExecutor extends
        AbstractOperationExecutor<SetDataFlowRuntimeDetailsOperation, OperationResult> implements
        OperationExecutor<SetDataFlowRuntimeDetailsOperation, OperationResult> {

    @Override
    public OperationResult execute() {
        // Obtém fluxo de dados
        DataFlow dataFlow = (DataFlow) getContext().getModel().getNodeRegistry().getNode(getOperation().getDataFlowId());
        // An unknown flow id is ignored without error, unlike the details executor, which throws.
        if (dataFlow != null) {
            if (getOperation().isRemoveIntermediateData()) {
                // Remove dados intermediários
                getContext().getDataFlowRepository().removeDataFlowFiles(dataFlow);
            }
        }
        // Returns null in every case, so callers get no result object.
        return null;
    }

}
