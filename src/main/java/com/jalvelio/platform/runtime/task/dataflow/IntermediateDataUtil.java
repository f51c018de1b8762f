package com.jalvelio.platform.runtime.task.dataflow;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Classe utilitária para trabalhar com arquivos de dados intermediários de Fluxo de Dados.
 */
public class IntermediateDataUtil {

    /** Caracter separador dos nome do arquivo contendo a qualificação da saída */
    private static final String QUALIFIER_SEPARATOR = "_";

    private IntermediateDataUtil() {
        // Evita instanciação da classe
    }

    /**
     * Retorna o {@link File} correspondente ao arquivo de dados intermediários.
     * 
     * @param dataFlowDir
     *            Diretório do fluxo de dados.
     * @param dataStepId
     *            Identificador do passo.
     * @param outputQualifier
     *            Rotulo da saída do passo.
     * 
     * @return
     *         Arquivo de dados intermediário.
     */
    public static File getDataFile(File dataFlowDir, String dataStepId, Enum outputQualifier) {
        // The enum's name(), not its toString(), forms the file name. Renaming a constant
        // therefore points to a different file.
        if (outputQualifier != null) {
            return getDataFile(dataFlowDir, dataStepId, outputQualifier.name());
        } else {
            return getDataFile(dataFlowDir, dataStepId, (String) null);
        }
    }

    /**
     * Retorna o {@link File} correspondente ao arquivo de dados intermediários.
     * 
     * @param dataFlowDir
     *            Diretório do fluxo de dados.
     * @param dataStepId
     *            Identificador do passo.
     * @param qualifier
     *            Rótulo/qualificador.
     * 
     * @return
     *         Arquivo de dados intermediário.
     */
    public static File getDataFile(File dataFlowDir, String dataStepId, String qualifier) {
        // For example, step "s1" with qualifier "OUT" maps to "s1_OUT.dat", and with a null
        // qualifier to "s1.dat".
        String qualifierSufix = "";
        if (qualifier != null) {
            qualifierSufix = QUALIFIER_SEPARATOR + qualifier;
        }
        return new File(dataFlowDir, dataStepId + qualifierSufix + ".dat");
    }

    /**
     * Obtem ID do passo a partir do nome do arquivo.
     * 
     * @param file
     *            Nome do Arquivo
     * @return
     *         O ID do passo.
     */
    public static String getDataStepId(File file) {
        // The id is the text before the first separator, so both "s1_OUT.dat" and "s1.dat" give
        // "s1".
        String dataStepId = file.getName().replace(".dat", "");
        int index = dataStepId.indexOf(QUALIFIER_SEPARATOR);
        if (index >= 0) {
            return dataStepId.substring(0, index);
        } else {
            return dataStepId;
        }
    }
    
    /**
     * Retorna os arquivos de dados intermediários
     * 
     * @param dataFlowDir
     *            Diretório do fluxo de dados.
     * @param dataStepId
     *            Identificador do passo.
     * @return
     *          Array com {@link File} com os arquivos de dados intermediários correspondentes 
     *          ao passo de dado informado.
     */
    public static File[] listDataFiles(File dataFlowDir, String dataStepId) {
        // The pattern "s1*.dat" covers the step's unqualified file and every qualified one.
        // listFiles returns null when the directory does not exist or cannot be read.
        return dataFlowDir.listFiles((FilenameFilter) new WildcardFileFilter(dataStepId + "*" + ".dat"));
    }
    
}
