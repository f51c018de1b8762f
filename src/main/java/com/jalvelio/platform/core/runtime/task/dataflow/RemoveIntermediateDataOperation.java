package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Operação de remoção de dados intermediários de passos do Fluxo de Dados.
 * 
 */
@ClassId("RemoveIntermediateDataOperation")
public class RemoveIntermediateDataOperation extends AbstractOperation implements Operation, Serializable {

    private String dataFlowId;
    /**
     * Null means every step of the data flow; a non-null set, even an empty one, limits removal to
     * the ids it holds.
     */
    private Set<String> dataStepIds;

    /**
     * Remover todos os dados intermediários do Fluxo de Dados {@code dataFlowId}.
     * 
     * @param modelId
     *            ID do modelo do Fluxo de Dados
     * @param dataFlowId
     *            ID do Fluxo de Dados
     */
    public RemoveIntermediateDataOperation(String modelId, String dataFlowId) {
        super(modelId);
        this.dataFlowId = dataFlowId;
        // Null here, not an empty set, is what marks removal of all intermediate data.
        this.dataStepIds = null;
    }

    /**
     * @param modelId
     *            ID do modelo do Fluxo de Dados
     * @param dataFlowId
     *            ID do Fluxo de Dados
     * @param dataSteps
     *            componentes de Fluxo de Dados cujos dados intermediários
     *            devem ser removidos
     */
    public RemoveIntermediateDataOperation(String modelId, String dataFlowId, Collection<? extends DataStep> dataSteps) {
        super(modelId);
        this.dataFlowId = dataFlowId;
        // A HashSet collapses steps that share an id, and an empty collection gives an empty set,
        // which is different from null.
        this.dataStepIds = new HashSet<String>();
        // A null collection throws NullPointerException here.
        for (DataStep dataStep : dataSteps) {
            dataStepIds.add(dataStep.getId());
        }
    }

    /**
     * @param modelId
     *            ID do modelo do Fluxo de Dados
     * @param dataFlowId
     *            ID do Fluxo de Dados
     * @param dataStepId
     *            ID do componente de Fluxo de Dados cujos dados intermediários
     *            devem ser removidos
     */
    public RemoveIntermediateDataOperation(String modelId, String dataFlowId, String dataStepId) {
        super(modelId);
        this.dataFlowId = dataFlowId;
        // The singleton set is immutable and holds exactly the one id, even if that id is null.
        this.dataStepIds = Collections.singleton(dataStepId);
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    /**
     * May be null; readers must check for null before iterating, since null stands for all steps.
     */
    public Set<String> getDataStepIds() {
        return dataStepIds;
    }

    @Override
    public String getName() {
        return "Remoção de dados de de passo de Fluxo de Dados";
    }

}
