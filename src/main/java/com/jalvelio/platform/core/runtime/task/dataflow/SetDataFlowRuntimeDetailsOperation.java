package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de definição das informações de execução do Fluxo de Dados.
 * 
 */
@ClassId("SetDataFlowRuntimeDetailsOperation")
public class SetDataFlowRuntimeDetailsOperation extends AbstractOperation implements Operation, Serializable {

    private String dataFlowId;
    /**
     * Only carried as a flag; this class itself removes nothing.
     */
    private boolean removeIntermediateData;

    /**
     * @param modelId
     *            ID do modelo
     * @param dataFlowId
     *            ID do Fluxo de Dados
     * @param removeIntermediateData
     *            indica se os dados intermediários deverão ser removidos
     */
    public SetDataFlowRuntimeDetailsOperation(String modelId, String dataFlowId, boolean removeIntermediateData) {
        // The model id goes to AbstractOperation; the data flow id is stored unchecked.
        super(modelId);
        this.dataFlowId = dataFlowId;
        this.removeIntermediateData = removeIntermediateData;
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    public boolean isRemoveIntermediateData() {
        return removeIntermediateData;
    }

    @Override
    public String getName() {
        return "Definição de informações de execução de Fluxo de Dados";
    }

}
