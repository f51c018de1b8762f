package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de obtenção de informações sobre os dados intermediários de um
 * componente de Fluxo de Dados.
 * 
 */
@ClassId("GetIntermediateDataDetailsOperation")
public class GetIntermediateDataDetailsOperation extends AbstractOperation implements Operation, Serializable {

    private String dataFlowId;
    private String dataStepId;

    /**
     * @param modelId
     *            ID do modelo
     * @param dataFlowId
     *            ID do Fluxo de Dados
     * @param dataStepId
     *            ID do componente de Fluxo de Dados
     */
    public GetIntermediateDataDetailsOperation(String modelId, String dataFlowId, String dataStepId) {
        // The model id goes to AbstractOperation; both ids are stored unchecked and may be null.
        super(modelId);
        this.dataFlowId = dataFlowId;
        this.dataStepId = dataStepId;
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    public String getDataStepId() {
        return dataStepId;
    }

    /**
     * Fixed display label, independent of the ids held.
     */
    @Override
    public String getName() {
        return "Obtenção de informações de dados intermediários de um componente de Fluxo de Dados";
    }

}
