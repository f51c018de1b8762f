package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.task.TaskConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuração de uma execução de um Fluxo de Dados.
 * 
 * 
 */
public class DataFlowTaskConfig implements TaskConfig, Serializable {

    private int maxDataCount;
    private String dataStepId;
    private boolean saveIntermediateData;

    private List<Enum> outputQualifiers;

    /**
     * This constructor leaves outputQualifiers null, so getOutputQualifiers returns null here but
     * a list from the other constructor.
     */
    public DataFlowTaskConfig() {
        // Integer.MAX_VALUE is the largest int, so the default row limit is never lower than any
        // value passed explicitly.
        this.maxDataCount = Integer.MAX_VALUE;
        // Null means data is collected from the last step.
        this.dataStepId = null;
        this.saveIntermediateData = false;
    }

    /**
     * @param maxDataCount
     *            número máximo de linhas de conteúdo que a tarefa pode
     *            produzir
     * @param dataStepId
     *            passo de onde os dados serão coletados, pode ser
     *            {@code null}, implicando coleta do último passo
     * @param saveIntermediateData
     *            indica se os dados produzidos por diferentes componentes devem
     *            ser salvos, para poderem ser utilizados na atualização
     * @param outputQualifiers
     *            identificadores das saídas de interesse
     */
    public DataFlowTaskConfig(int maxDataCount, String dataStepId, boolean saveIntermediateData, List<Enum> outputQualifiers) {
        this.maxDataCount = maxDataCount;
        this.dataStepId = dataStepId;
        this.saveIntermediateData = saveIntermediateData;
        // Copied so later changes to the caller's list do not reach this config; a null list
        // throws NullPointerException.
        this.outputQualifiers = new ArrayList<>(outputQualifiers);
    }

    public String getDataStepId() {
        return dataStepId;
    }

    public int getMaxDataCount() {
        return maxDataCount;
    }

    public boolean isSaveIntermediateData() {
        return saveIntermediateData;
    }

    /**
     * Returns the internal list itself, so changes by the caller alter this config.
     */
    public List<Enum> getOutputQualifiers() {
        return outputQualifiers;
    }

}
