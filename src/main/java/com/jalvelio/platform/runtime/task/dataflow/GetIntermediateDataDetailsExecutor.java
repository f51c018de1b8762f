/*
 * Reports whether intermediate data exist for one step of a data flow. It first finds the flow by
 * id in the model's node registry, then the step by id within that flow. If the step declares
 * output qualifiers, it asks the repository about each one and returns the qualifiers that have
 * data. Otherwise it makes a single check with a null qualifier. An unknown flow or step id raises
 * a RuntimeException.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataDetailsOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataDetailsResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.HashSet;
import java.util.Set;

/**
 * Executor da operação {@link GetIntermediateDataDetailsOperation}.
 */
@CompanionClass(classId = "GetIntermediateDataDetailsOperation", type = "OperationExecutor")
public class GetIntermediateDataDetailsExecutor extends
        AbstractOperationExecutor<GetIntermediateDataDetailsOperation, GetIntermediateDataDetailsResult> implements
        OperationExecutor<GetIntermediateDataDetailsOperation, GetIntermediateDataDetailsResult> {

    @Override
    public GetIntermediateDataDetailsResult execute() {
        // Obtém fluxo de dados
        DataFlow dataFlow = (DataFlow) getContext().getModel().getNodeRegistry().getNode(getOperation().getDataFlowId());
        // A registry node that is not a DataFlow fails at the cast above with ClassCastException,
        // so only a null lookup reaches the unknown-flow branch.
        if (dataFlow != null) {
            // Obtém etapa de fluxo de dados
            DataStep dataStep = dataFlow.getSteps().getById(getOperation().getDataStepId());
            // A null step means the id is not among the flow's steps; the exception text carries
            // that id.
            if (dataStep != null) {
                // Verifica se etapa possui saídas
                if (!dataStep.getPossibleOutputQualifiers().isEmpty()) {
                    // Recupera as saídas que possuem dados
                    Set<Enum> outputQualifiers = new HashSet<Enum>();
                    // Example: a step with qualifiers A and B, where only B has data, yields the
                    // set {B} and availability true. If neither has data, the set is empty and
                    // availability is false.
                    for (Enum outputQualifier : dataStep.getPossibleOutputQualifiers()) {
                        if (getContext().getDataFlowRepository().isIntermediateDataAvailable(dataFlow, dataStep,
                                outputQualifier)) {
                            // The HashSet keeps no qualifier order, so callers must not rely on
                            // the order of the returned qualifiers.
                            outputQualifiers.add(outputQualifier);
                        }
                    }
                    // Resposta
                    boolean intermediateDataAvailable = !outputQualifiers.isEmpty();
                    return new GetIntermediateDataDetailsResult(intermediateDataAvailable, outputQualifiers);
                } else {
                    // Verifica se dados estão disponíveis
                    boolean intermediateDataAvailable = getContext().getDataFlowRepository()
                            .isIntermediateDataAvailable(dataFlow, dataStep, null);
                    // Resposta
                    return new GetIntermediateDataDetailsResult(intermediateDataAvailable);
                }
            } else {
                // DataStep desconhecido
                throw new RuntimeException("DataStep desconhecido: " + getOperation().getDataStepId());
            }
        } else {
            // Fluxo de Dados desconhecido
            throw new RuntimeException("DataFlow desconhecido: " + getOperation().getDataFlowId());
        }
    }

}
