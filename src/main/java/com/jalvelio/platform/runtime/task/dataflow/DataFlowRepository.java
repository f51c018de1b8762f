package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * <p>
 * Interface que gerencia arquivos manipulados pelo dataflow.
 * </p>
 */
public interface DataFlowRepository {

    /**
     * <p>
     * Extensão dos arquivos de dados intermediários.
     * </p>
     */
    public static final String DATA_FILE_EXTENSION = ".dat";

    /**
     * <p>
     * Recupera diretório de arquivos manipulados pelo controle do fluxo de dados.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     * @return Diretório de arquivos
     */
    File getDataFlowDirectory(DataFlow dataFlow);

    /**
     * <p>
     * Remove todos os arquivos de dados intermediários e demais pertencentes ao controle do data flow.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     */
    void removeDataFlowFiles(DataFlow dataFlow);

    /**
     * <p>
     * Recupera ids de etapas de dados com dados intermediários disponíveis.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     * @return Conjunto de Ids
     */
    Set<String> getDataStepIdsWithIntermediateData(DataFlow dataFlow);

    /**
     * <p>
     * Remove todos os dados intermediários pertencentes ao dataflow do modelo.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     */
    void removeIntermediateData(DataFlow dataFlow);

    /**
     * <p>
     * Remove todos os dados intermediários pertencentes ao dataflow do modelo 
     * a partir da lista de etapas de dados informada.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     * @param dataSteps Etapas de dados informada
     */
    void removeIntermediateData(DataFlow dataFlow, Collection<DataStep> dataSteps);

    /**
     * <p>
     * Remove todos os dados intermediários pertencentes ao dataflow do modelo 
     * a partir da lista de Ids de etapas de dados informados.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     * @param dataStepIds Ids de etapas de dados informada
     */
    void removeIntermediateData(DataFlow dataFlow, Set<String> dataStepIds);

    /**
     * <p>
     * Retorna informativo se há dados intermediários para a etapa de dados do dataflow com o qualificador de saída informado.
     * </p>
     *
     * @param dataFlow Objeto DataFlow
     * @param fromDataStep Etapa de dados de origem
     * @param outputQualifier Qualificador de saída
     * @return True or False
     */
    boolean isIntermediateDataAvailable(DataFlow dataFlow, DataStep fromDataStep, Enum outputQualifier);
}
