package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Operação de obtenção dos detalhes das informações de execução de um Fluxo de
 * Dados.
 * 
 */
@ClassId("GetDataFlowRuntimeDetailsOperation")
public class GetDataFlowRuntimeDetailsOperation extends AbstractOperation implements Operation, Serializable {

    private String dataFlowId;

    /**
     * @param modelId
     *            ID do modelo
     * @param dataFlowId
     *            ID do Fluxo de Dados
     */
    public GetDataFlowRuntimeDetailsOperation(String modelId, String dataFlowId) {
        // The model id goes to AbstractOperation; the data flow id is kept here unchecked and may
        // be null.
        super(modelId);
        this.dataFlowId = dataFlowId;
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    /**
     * Fixed display label, the same for every instance.
     */
    @Override
    public String getName() {
        return "Obtenção de informações de execução de Fluxo de Dados";
    }

}
