package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.Set;

/**
 * Resultado da operação de obtenção de informações de execução de um Fluxo de
 * Dados.
 * 
 */
public class GetDataFlowRuntimeDetailsResult implements OperationResult, Serializable {

    private Set<String> dataStepIdsWithData;

    /**
     * The set is stored without copying, so changes to it after construction show through the
     * getter.
     */
    public GetDataFlowRuntimeDetailsResult(Set<String> dataStepIdsWithData) {
        this.dataStepIdsWithData = dataStepIdsWithData;
    }

    public Set<String> getDataStepIdsWithData() {
        return dataStepIdsWithData;
    }

}
