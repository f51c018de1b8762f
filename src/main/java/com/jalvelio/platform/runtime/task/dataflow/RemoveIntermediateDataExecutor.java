package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.core.runtime.task.dataflow.RemoveIntermediateDataOperation;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Executor da operação {@link RemoveIntermediateDataOperation}.
 */
@CompanionClass(classId = "RemoveIntermediateDataOperation", type = "OperationExecutor")
public class RemoveIntermediateDataExecutor extends AbstractOperationExecutor<RemoveIntermediateDataOperation, OperationResult> implements
        OperationExecutor<RemoveIntermediateDataOperation, OperationResult> {

    /**
     * An unknown data flow id is ignored rather than reported, and the result is always null.
     */
    @Override
    public OperationResult execute() {
        // Obtém fluxo de dados
        DataFlow dataFlow = (DataFlow) getContext().getModel().getNodeRegistry().getNode(getOperation().getDataFlowId());
        // A null id list removes all intermediate data of the flow. Any other list, including an
        // empty one, is passed on as it is.
        if (dataFlow != null) {
            // Remoção dos dados intermediários
            if (getOperation().getDataStepIds() == null) {
                // Se a lista de IDs for null, remove TODOS os dados intermediários
                // disponíveis
                getContext().getDataFlowRepository().removeIntermediateData(dataFlow);
            } else {
                // Em outro caso, remove apenas os dados intermediários dos passos
                // correspondentes
                getContext().getDataFlowRepository().removeIntermediateData(dataFlow, getOperation().getDataStepIds());
            }
        }
        return null;
    }

}
