package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.AbstractSessionConfig;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Obtenção dados computados e intermediários de passo de um Fluxo de Dados.
 * 
 */
@ClassId("GetIntermediateDataSessionConfig")
public class GetIntermediateDataSessionConfig extends AbstractSessionConfig implements SessionConfig, Serializable {

    private final String dataFlowId;
    private final String dataStepId;
    private final Enum outputQualifier;
    /**
     * The only field that is not final, so a config can be reused with another fetch size while
     * the step and output stay the same.
     */
    private int fetchSize;

    /**
     * @param modelId
     *            ID do modelo
     * @param dataFlowId
     *            ID do Fluxo de Dados
     * @param dataStepId
     *            ID do passo
     * @param outputQualifier
     *            identificador da saída de interesse
     * @param fetchSize
     *            tamanho máximo de conteúdo a ser recebido
     */
    public GetIntermediateDataSessionConfig(String modelId, String dataFlowId, String dataStepId, Enum outputQualifier, int fetchSize) {
        // The model id goes to AbstractSessionConfig; the other values are stored unchecked, and
        // nothing keeps fetchSize positive.
        super(modelId);
        this.dataFlowId = dataFlowId;
        this.dataStepId = dataStepId;
        this.outputQualifier = outputQualifier;
        this.fetchSize = fetchSize;
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    public String getDataStepId() {
        return dataStepId;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public Enum getOutputQualifier() {
        return outputQualifier;
    }

    /**
     * The only mutator; it changes how much is received, not which data.
     */
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

}
