/*
 * Keeps intermediate dataflow results as files under a root directory, with one subdirectory per
 * dataflow named after its id. Every method that takes a dataflow goes through
 * getDataFlowDirectory, which creates that subdirectory if it is missing, so even a read-only
 * query leaves an empty folder behind. Step data files end in .dat, and IntermediateDataUtil
 * converts between files and step ids, so listing, availability checks and removal all follow its
 * naming. purgeInvalidIntermediateData sweeps the root, removing loose files and every folder
 * whose name is not a node id in the model. Failures are rethrown as RuntimeException, except in
 * the purge, which only logs them.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowRepository;
import com.jalvelio.platform.runtime.task.dataflow.IntermediateDataUtil;
import com.jalvelio.platform.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.WildcardFileFilter;

final class DataFlowRepositoryImpl implements DataFlowRepository {

    private Logger logger = Logger.getLogger(DataFlowRepositoryImpl.class.getName());

    private final File rootDirectory;
    /**
     * The model is read only by the purge, which uses its node registry and its name for the log
     * message.
     */
    private Model model;

    public DataFlowRepositoryImpl(Model model, File rootDirectory) {
        // Thanks to short-circuit evaluation, mkdirs runs only when the root is missing, and it
        // creates any missing parent folders too. If creation fails, the repository cannot be
        // constructed.
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            throw new RuntimeException("Error creating dataflow directory '" + rootDirectory.getAbsolutePath() + "'.");
        }
        this.model = model;
        this.rootDirectory = rootDirectory;
    }

    @Override
    public File getDataFlowDirectory(DataFlow dataFlow) {
        File baseDataFlowDir = new File(rootDirectory, dataFlow.getId());
        // This uses mkdir, not mkdirs, so it relies on the root created by the constructor still
        // being there. If the root has been deleted since, creation fails and a RuntimeException
        // is thrown.
        if (!baseDataFlowDir.exists() && !baseDataFlowDir.mkdir()) {
            throw new RuntimeException("Unable to create DataFlow directory '" + baseDataFlowDir.getPath() + "'.");
        }
        return baseDataFlowDir;
    }

    public void removeDataFlowFiles(DataFlow dataFlow) {
        try {
            File dataFlowDir = getDataFlowDirectory(dataFlow);
            // Only regular files directly inside the dataflow folder are deleted, and subfolders
            // are left alone. The first file that cannot be deleted stops the loop, leaving the
            // files after it in place, and the error is wrapped below.
            for (File file : dataFlowDir.listFiles()) {
                if (file.isFile() && !file.delete()) {
                    throw new RuntimeException("Não foi possível remover o arquivo '" + file.getName() + "'.");
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na remoção dos arquivos de dados intermediários.", ex);
        }
    }

    @Override
    public Set<String> getDataStepIdsWithIntermediateData(DataFlow dataFlow) {
        try {
            Set<String> dataStepIdsWithData = new HashSet<>();
            File dataFlowDir = getDataFlowDirectory(dataFlow);
            // The cast picks the FilenameFilter overload of listFiles, because WildcardFileFilter
            // also implements FileFilter and the call would otherwise be ambiguous. Only names
            // ending in .dat are counted, and the set keeps each step id once even when several
            // files give the same id.
            for (File file : dataFlowDir.listFiles((FilenameFilter) new WildcardFileFilter("*.dat"))) {
                dataStepIdsWithData.add(IntermediateDataUtil.getDataStepId(file));
            }
            return dataStepIdsWithData;
        } catch (Exception ex) {
            throw new RuntimeException("Erro na obtenção dos passos com dados do Fluxo de Dados.", ex);
        }
    }

    public void removeIntermediateData(DataFlow dataFlow) {
        try {
            File dataFlowDir = getDataFlowDirectory(dataFlow);
            // Step ids are taken from the .dat files that exist right now, so only steps that
            // currently have data are visited.
            for (String dataStepId : getDataStepIdsWithIntermediateData(dataFlow)) {
                removeDataStepIntermediateData(dataFlowDir, dataStepId);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na remoção de dados intermediários.", ex);
        }
    }

    public void removeIntermediateData(DataFlow dataFlow, Collection<DataStep> dataSteps) {
        try {
            File dataFlowDir = getDataFlowDirectory(dataFlow);
            for (DataStep dataStep: dataSteps) {
                // Every given step is processed whether or not it has any data, and files that are
                // not there are skipped in removeDataStepIntermediateData.
                removeDataStepIntermediateData(dataFlowDir, dataStep.getId());
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na remoção de dados intermediários.", ex);
        }
    }

    public void removeIntermediateData(DataFlow dataFlow, Set<String> dataStepIds) {
        try {
            File dataFlowDir = getDataFlowDirectory(dataFlow);
            for (String dataStepId : dataStepIds) {
                removeDataStepIntermediateData(dataFlowDir, dataStepId);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Error executing operation: " + ex.getMessage(), ex);
        }
    }

    private void removeDataStepIntermediateData(File dataFlowDir, String dataStepId) {
        for (File file : IntermediateDataUtil.listDataFiles(dataFlowDir, dataStepId)) {
            // Files that are already gone are skipped, so removing a step with no data does
            // nothing. A file that exists but cannot be deleted aborts the loop with an exception.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new RuntimeException("Erro na remoção do arquivo de dados '" + file.getAbsolutePath() + "'.");
                }
            }
        }
    }

    public void purgeInvalidIntermediateData() {
        try {
            // A folder is kept only while a node with the same id is registered in the model.
            // Loose files in the root are deleted, and the result of delete is ignored. Any
            // exception, including one from FileUtil.deleteDirectory, is only logged, so the sweep
            // may stop partway and the caller is never told.
            for (File file : rootDirectory.listFiles()) {
                if (file.isDirectory()) {
                    if (!model.getNodeRegistry().containsNodeId(file.getName())) {
                        FileUtil.deleteDirectory(file);
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error purging invalid intermediate dataflow data from model '" + model.getName() + "'.", ex);
        }
    }

    @Override
    public boolean isIntermediateDataAvailable(DataFlow dataFlow, DataStep dataStep, Enum outputQualifier) {
        File dataFlowDir = getDataFlowDirectory(dataFlow);
        // Availability is judged per step and output qualifier: only the single file for that pair
        // is checked, so other qualifiers of the same step can be present or absent.
        File file = IntermediateDataUtil.getDataFile(dataFlowDir, dataStep.getId(), outputQualifier);
        return file.exists();
    }
}
