package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.connection.jdbc.ConnectionPool;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.repository.FileRepository;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Classe que controla o fluxo de dados.
 * </p>
 */
class DataFlowControl {

    private static final Logger logger = Logger.getLogger(DataFlowControl.class.getName());
    /**
     * Used as the error source when init fails outside any single processor.
     */
    private static final String SOURCE_NAME = "Controle do Fluxo de Dados";
    // Objeto Data Flow 
    private DataFlow dataFlow = null;
    // Contexto de execução do dataflow
    private DataFlowExecutionContext context = null;
    // Ids das etapas de dados que contém dados intermediários.
    private Set<String> dataStepIdsWithIntermediateData;
    // Conjunto de etapas de dados ativas.
    private Set<DataStep> activeSteps = new HashSet<>();
    // Conjunto de process das etapas de dados
    private ListMap<DataStepProcessor> processors = new ArrayListMap<>();
    // Lista de "saídas" do Dataflow
    private List<TerminalDataAccessor> terminalDataAccessors = new ArrayList<>();
    // Lista de "saidas"  que criam arquivo descritor intermediário
    private List<IntermediateFileCreatorDataAccessor> fileCreatorDataAccessors = null;
    // Saída corrente do Dataflow
    private TerminalDataAccessor currentDataAccessor = null;
    // Índice da saída corrente
    private int currentDataAccessorIndex = -1;
    // Última soma de retenções de saída dos processors.
    private long lastRetentionCount = 0;

    /**
     * Passes most calls through to the outer ExecutionContext but owns its own counter and
     * connection pool, so each init starts with fresh counts and a pool that end() closes.
     */
    private static class DataFlowExecutionContextImpl extends AbstractNoListenerIdentifiable implements DataFlowExecutionContext {

        private ExecutionContext context;
        private DataFlow dataFlow;
        private TaskInfo taskInfo;
        private DataFlowCounter dataFlowCounter;
        private int maxDataCount;
        private ConnectionPool connectionPool;

        public DataFlowExecutionContextImpl(ExecutionContext context, DataFlow dataFlow, TaskInfo taskInfo, int maxDataCount) {
            this.context = context;
            this.dataFlow = dataFlow;
            this.taskInfo = taskInfo;
            this.maxDataCount = maxDataCount;
            this.dataFlowCounter = new DataFlowCounter();
            this.connectionPool = new ConnectionPool();
        }

        @Override
        public File getDatabaseDirectory() {
            return context.getDatabaseDirectory();
        }

        @Override
        public File getBackupDirectory() {
            return context.getBackupDirectory();
        }

        @Override
        public DataFlowRepository getDataFlowRepository() {
            return context.getDataFlowRepository();
        }

        @Override
        public FileRepository getFileRepository() {
            return context.getFileRepository();
        }

        @Override
        public String getId() {
            return context.getId();
        }

        @Override
        public Model getModel() {
            return context.getModel();
        }

        @Override
        public ModelState getModelState() {
            return context.getModelState();
        }

        @Override
        public File getWorkDirectory() {
            return context.getWorkDirectory();
        }

        @Override
        public File getModelDirectory() {
            return context.getModelDirectory();
        }

        @Override
        public void notifyModelStateChange() {
            context.notifyModelStateChange();
        }

        @Override
        public DataFlow getDataFlow() {
            return dataFlow;
        }

        @Override
        public DataFlowCounter getDataFlowCounter() {
            return dataFlowCounter;
        }

        @Override
        public int getMaxDataCount() {
            return maxDataCount;
        }

        @Override
        public TaskInfo getTaskInfo() {
            return taskInfo;
        }

        @Override
        public CacheProvider getCacheProvider() {
            return context.getCacheProvider();
        }

        @Override
        public void runTaskRunner(TaskRunner taskRunner) throws JobGroupNotAllowedException,
                ParallelTasksNotAllowedException {
            context.runTaskRunner(taskRunner);
        }

        @Override
        public Future<TaskInfo> startTaskRunner(TaskRunner taskRunner)
                throws JobGroupNotAllowedException, ParallelTasksNotAllowedException {
            return context.startTaskRunner(taskRunner);
        }

        @Override
        public ConnectionPool getConnectionPool() {
            return connectionPool;
        }
    }

    /**
     * <p>
     * Acessador de saída terminal padrão
     * </p>
     */
    private class DefaultTerminalDataAcessor implements TerminalDataAccessor {

        /**
         * Wraps a plain accessor so it can serve as a terminal output; commit does nothing and the
         * output qualifier is always null.
         */
        private DataAccessor dataAccessor;

        public DefaultTerminalDataAcessor(DataAccessor dataAccessor) {
            this.dataAccessor = dataAccessor;
        }

        @Override
        public Data getData() {
            return dataAccessor.getData();
        }

        @Override
        public DataStatus loadNextData() throws DataFlowException {
            return dataAccessor.loadNextData();
        }

        @Override
        public DataStep getDataStep() {
            return dataAccessor.getDataStep();
        }

        @Override
        public void commit() throws DataFlowException {
            // Nada a efetivar.
        }

        @Override
        public long getInputFlowRetentionCount() {
            return dataAccessor.getInputFlowRetentionCount();
        }

        @Override
        public Enum getOutputQualifier() {
            return null;
        }
    }

    /**
     * <p>
     * Construtor da classe.
     * </p>
     */
    public DataFlowControl() {
    }

    /**
     * <p>
     * Inicializa a classe do controle.
     * </p>
     * 
     * @param dataFlow Oobjeto DataFlow
     * @param taskInfo Dados da Tarefa
     * @param context Contexto
     * @param terminalConfigs Configurações do Terminal
     * @param maxDataCount Limite de dados
     * @param saveIntermediateData Salvar dados intermediários
     * @throws DataFlowException Falha de DataFlow 
     */
    public void init(DataFlow dataFlow, TaskInfo taskInfo, ExecutionContext context,
            List<TerminalConfig> terminalConfigs, int maxDataCount, boolean saveIntermediateData) throws DataFlowException {
        try {
            // dataFlow must be set before loadActiveSteps and loadProcessors, which read its input
            // steps and links.
            this.dataFlow = dataFlow;
            this.context = new DataFlowExecutionContextImpl(context, dataFlow, taskInfo, maxDataCount);
            // Carrega etapas de dados ativas.
            for (TerminalConfig terminalConfig : terminalConfigs) {
                loadActiveSteps(terminalConfig.getDataStep());
            }
            // Valida dados intermediários caso ele sejam considerados.
            if (saveIntermediateData) {
                // Inicializa lista de acessadores que geram arquivos intermediários.
                fileCreatorDataAccessors = new ArrayList<>();
                // Obtem ids de etapas de dados que possuem dados intermediários disponíveis.
                dataStepIdsWithIntermediateData = context.getDataFlowRepository().getDataStepIdsWithIntermediateData(dataFlow);
                // Constrói lista de etapas de dados terminais.
                List<DataStep> terminalSteps = new ArrayList<>();
                // Terminal steps are always treated as compromised, since this run regenerates
                // them.
                for (TerminalConfig terminalConfig : terminalConfigs) {
                    terminalSteps.add(terminalConfig.getDataStep());
                }
                // Remove etapas de dados com dados intermediários comprometidos pela execução
                // incluindo as etapas descendentes até o término.
                removeCompromizedIntermediateData(terminalSteps);
            } else {
                // Remove todos os dados intermediário se for necessário recriá-los.
                context.getDataFlowRepository().removeDataFlowFiles(dataFlow);
                // Não existem dados intermediários disponíveis.
                dataStepIdsWithIntermediateData = Collections.emptySet();
            }
            // Carrega processors do dataflow, a partir das etapas terminais.
            for (TerminalConfig terminalConfig : terminalConfigs) {
                // Runs only after dataStepIdsWithIntermediateData is settled, since loadProcessors
                // reads it to choose each processor type. A step reachable from several terminals
                // reuses the processor built by the first one.
                DataStepProcessor terminalProcessor = loadProcessors(terminalConfig.getDataStep());
                // Carrega lista de "saídas"
                if (!terminalConfig.getDataStep().getPossibleOutputQualifiers().isEmpty()) {
                    for (Enum outputQualifier : terminalConfig.getOutputQualifiers()) {
                        loadTerminalDataAccessor(terminalProcessor, outputQualifier, saveIntermediateData);
                    }
                } else {
                    loadTerminalDataAccessor(terminalProcessor, null, saveIntermediateData);
                }
            }
            // Inicializa todos os processors.
            taskInfo.addLog("Inicializando componentes");
            // Processors are initialized in creation order, where each step comes before its
            // inputs, so consumers are initialized before the steps that feed them.
            for (DataStepProcessor processor : processors) {
                taskInfo.setStatusText("Inicializando componente '" + processor.getDataStep().getName() + "'");
                try {
                    processor.init();
                } catch (DataFlowException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new DataFlowException(processor.getDataStep().getName(), "Erro na inicialização.", ex);
                }
            }
            taskInfo.addLog("Componentes inicializados.");
            taskInfo.setStatusText("Componentes inicializados.");
            // Seta primeira saída para inicio de processamento.
            currentDataAccessorIndex = 0;
            // With no terminal outputs this get throws IndexOutOfBoundsException, which the
            // generic catch turns into a DataFlowException.
            currentDataAccessor = terminalDataAccessors.get(currentDataAccessorIndex);
            lastRetentionCount = 0;
        } catch (DataFlowException ex) {
            // Rethrown unchanged to keep the step name given by the processor; other failures,
            // including the RuntimeException for a missing link, are reported under SOURCE_NAME.
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(SOURCE_NAME, "Erro na inicialização.", ex);
        }
    }

    /**
     * <p>
     * Carrega acessadores de dados de terminal.
     * </p>
     * 
     * @param terminalProcessor Manipulador Data Step 
     * @param outputQualifier Modificador de saída
     * @param saveIntermediateData Salvar dados intermediários
     * @throws DataFlowException Falha de DataFlow 
     */
    private void loadTerminalDataAccessor(DataStepProcessor terminalProcessor, Enum outputQualifier, boolean saveIntermediateData)
            throws DataFlowException {
        DataAccessor dataAccessor = terminalProcessor.newOutputDataAccessor(outputQualifier);
        TerminalDataAccessor terminalDataAccessor = null;
        // Only terminals whose step can feed other steps write an intermediate file; the wrapper
        // becomes the terminal output and is kept so its file can be closed later.
        if (saveIntermediateData && terminalProcessor.getDataStep().getMaxOutputSteps() > 0) {
            // Coloca saída para geração de arquivo intermediário.
            IntermediateFileCreatorDataAccessor fileCreatorDataAccessor = new IntermediateFileCreatorDataAccessor(context, dataAccessor);
            // Opened here and closed in end() or safeEnd().
            fileCreatorDataAccessor.openDataFile();
            fileCreatorDataAccessors.add(fileCreatorDataAccessor);
            terminalDataAccessor = fileCreatorDataAccessor;
        } else {
            // An accessor that already implements TerminalDataAccessor is used as is, keeping its
            // own commit and qualifier.
            if (dataAccessor instanceof TerminalDataAccessor) {
                terminalDataAccessor = (TerminalDataAccessor) dataAccessor;
            } else {
                terminalDataAccessor = new DefaultTerminalDataAcessor(dataAccessor);
            }
        }
        terminalDataAccessors.add(terminalDataAccessor);
    }

    /**
     * <p>
     * Carrega etapas de dados ativas, iniciando pela etapa terminal.
     * </p>
     * 
     * @param dataStep Etapa de dados
     */
    private void loadActiveSteps(DataStep dataStep) {
        // The visited check stops shared inputs from being walked twice and ends the recursion on
        // cycles.
        if (!activeSteps.contains(dataStep)) {
            activeSteps.add(dataStep);
            // Carrega etapas de dados ativas de entrada.
            for (DataStep inputStep : dataFlow.getInputSteps(dataStep)) {
                loadActiveSteps(inputStep);
            }
        }
    }

    /**
     * <p>
     * Carrega processors do dataflow, iniciando a partir das etapas terminais.
     * </p>
     * 
     *
     * OBS.: Só pode existir um processor para cada etapa ativa da estrutura, mesmo que exista qualificadores distintos de entrada ou 
     * saída.
     * Os acessadores de saídas correspondentes aos qualificadores são mantidos no processor correspondente. 
     * Também os acessadores de entradas são mantidos no processor da etapa de dados.
     *  Ou seja, se existir outputs com mais de um qualificador em uma etapa compartilhada por vários "caminhos"            
     * (vários processors utilizado por outros processors seguintes), podem existir tantas instâncias do acessador de entrada de 
     * dados quanto o número de qualificadores de etapas de dados seguintes.
     *     
     *
     * @param dataStep Etapa de dados
     * @return Manipulador Data Step Processor
     */
    private DataStepProcessor loadProcessors(DataStep dataStep) {
        // Processors are keyed by step id, keeping one processor per step whatever the qualifiers.
        DataStepProcessor processor = processors.getById(dataStep.getId());
        // A step with stored intermediate data reads that data instead of its inputs, so the walk
        // stops there and its upstream steps get no processor unless another path reaches them.
        if (processor == null) {
            // Cria processor da etapa de dados, se ainda não existir.
            if (dataStepIdsWithIntermediateData.contains(dataStep.getId())) {
                // Acessa os dados como as entradas intermediarias.
                processor = new IntermediateDataStepProcessor(dataStep, context);
                processors.add(processor);
            } else {
                // Cria o processor da etapa de dados corrente.
                processor = DataStepProcessorFactory.newInstance(dataStep, context);
                // Registered before its inputs are loaded, so a second path reaching this step
                // reuses it instead of building another.
                processors.add(processor);
                // Carrega processors das etapas de dados de entrada.
                for (DataStep inputStep : dataFlow.getInputSteps(dataStep)) {
                    DataStepProcessor inputProcessor = loadProcessors(inputStep);
                    // Localiza link entre etapas de dados de entrada e a própria 
                    DataLink dataLink = dataFlow.getLink(inputStep, dataStep);
                    // A missing link is a RuntimeException here; init wraps it in a
                    // DataFlowException.
                    if (dataLink == null) {
                        throw new RuntimeException("There is no link between the steps '" + inputStep.getName()
                                + "' and '" + dataStep.getName() + "'.");
                    }
                    // Each consumer link asks the input processor for its own output accessor with
                    // the link's source qualifier; input accessors keep the order of
                    // getInputSteps.
                    DataAccessor inputDataAccessor = inputProcessor.newOutputDataAccessor(dataLink.getSourceQualifier());
                    processor.getInputDataAccessors().add(inputDataAccessor);
                }
            }
        }
        return processor;
    }

    /**
     * <p>
     * Finaliza processamento do data flow
     * </p>
     * 
     * @throws DataFlowException Falha de DataFlow 
     */
    public void end() throws DataFlowException {
        // The first failing processor stops the loop, so later processors, intermediate files and
        // the pool are not reached; safeEnd logs each failure and continues instead.
        for (DataStepProcessor processor : processors) {
            try {
                processor.end();
            } catch (DataFlowException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DataFlowException(processor.getDataStep().getName(), "Erro na finalização.", ex);
            }
        }
        // Fecha arquivos de saídas que estavam sendo gerados.
        if (fileCreatorDataAccessors != null) {
            for (IntermediateFileCreatorDataAccessor fileCreatorDataAccessor : fileCreatorDataAccessors) {
                fileCreatorDataAccessor.closeDataFile();
            }
        }
        // Fecha o pool de conexões.
        if (context.getConnectionPool() != null) {
            context.getConnectionPool().close();
        }
    }

    /**
     * <p>
     * Método seguro de finalizar processamento do data flow
     * </p>
     * 
     */
    public void safeEnd() {
        for (DataStepProcessor processor : processors) {
            try {
                processor.end();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Erro na finalização do componente '" + processor.getDataStep().getName() + "'.", ex);
            }
        }
        // Fecha arquivos de saídas que estavam sendo gerados.
        if (fileCreatorDataAccessors != null) {
            for (IntermediateFileCreatorDataAccessor fileCreatorDataAccessor : fileCreatorDataAccessors) {
                try {
                    fileCreatorDataAccessor.closeDataFile();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
        // Fecha o pool de conexões.
        try {
            if (context.getConnectionPool() != null) {
                context.getConnectionPool().close();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * <p>
     * Notificação de conclusão do fluxo de dados.
     * </p>
     * 
     * @param status Status de conclusão
     */
    public void completed(EventStatus status) {
        for (DataStepProcessor processor : processors) {
            processor.completed(status);
        }
        // Only when intermediate files were being written: on ERROR every file of this dataflow is
        // removed so partial data is not reused by a later run. A removal failure is logged, not
        // thrown.
        if (fileCreatorDataAccessors != null && status == EventStatus.ERROR) {
            // Em caso de erro, todos os dados intermediários da execução do dataflow atual deverão ser removidos.
            try {
                context.getDataFlowRepository().removeDataFlowFiles(dataFlow);
                context.getTaskInfo().addLog("Dados intermediários removidos devido ao erro ocorrido.");
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * <p>
     * Define a saída corrente, alternando entre as saídas quando as retenções aumentam.
     * </p>
     * 
     * @throws DataFlowException Falha de DataFlow 
     */
    private void switchDataAccessor() throws DataFlowException {
        // With no outputs left, currentDataAccessor stays null and processDatas reports false.
        if (terminalDataAccessors.size() > 0) {
            if (currentDataAccessor == null) {
                // Pode ter sido encerrada a utilização do currentDataAccessor.
                if (currentDataAccessorIndex >= terminalDataAccessors.size()) {
                    currentDataAccessorIndex = 0;
                }
                // After a removal the later outputs shift down, so the unchanged index names the
                // next output: [A,B,C] losing B at index 1 leaves C at index 1; losing C at index
                // 2 wraps to A.
                currentDataAccessor = terminalDataAccessors.get(currentDataAccessorIndex);
            } else {
                // Inspeciona se houve avanço nas retenções para mudar a saída.
                long retentionCount = 0;
                // The sum of local output retentions over all processors measures how much data is
                // held back.
                for (DataStepProcessor processor : processors) {
                    retentionCount += processor.getLocalOutputRetentionCount();
                }
                // The list is never empty here, since every terminal output belongs to a
                // processor; on ties the first processor is kept.
                if (logger.isLoggable(Level.FINE)) {
                    DataStepProcessor higherRetentionProcessor = null;
                    for (DataStepProcessor processor : processors) {
                        if (higherRetentionProcessor == null || higherRetentionProcessor.getLocalOutputRetentionCount() < processor.getLocalOutputRetentionCount()) {
                            higherRetentionProcessor = processor;
                        }
                    }
                    logger.log(Level.FINE, "retentionCount={0}  higherRetentionProcessor=''{1}'' with {2}",
                            new Object[]{retentionCount, higherRetentionProcessor.getNode().getName(), higherRetentionProcessor.getLocalOutputRetentionCount()});
                }
                // Switch only when retention grew since the last call, e.g. 10 then 12 commits the
                // current output and moves to the next one in a circle; 12 then 12, or 12 then 9,
                // keeps it.
                if (retentionCount > lastRetentionCount) {
                    logger.log(Level.FINE, "Switching Data Accessor: retentionCount={0} lastRetentionCount={1}", new Object[]{retentionCount, lastRetentionCount});
                    // Efetiva alterações pendentes na saída corrente.
                    currentDataAccessor.commit();
                    // Localiza nova saída corrente (circular).
                    currentDataAccessorIndex++;
                    if (currentDataAccessorIndex >= terminalDataAccessors.size()) {
                        currentDataAccessorIndex = 0;
                    }
                    currentDataAccessor = terminalDataAccessors.get(currentDataAccessorIndex);
                }
                // Updated on every call, so a drop becomes the new baseline; the branch that
                // reloads a null output leaves it unchanged.
                lastRetentionCount = retentionCount;
            }
        }
    }

    /**
     * <p>
     * Processa um lote de até 500 registros da saída corrente.
     * </p>
     * 
     * @return true se havia uma saída corrente a processar
     * @throws DataFlowException Falha de DataFlow 
     */
    public boolean processDatas() throws DataFlowException {
        // Localiza saída corrente que irá gerar o próximo registro.
        switchDataAccessor();
        // Obtém o próximo registro da saída corrente.
        if (currentDataAccessor != null) {
            int dataCount = 0;
            DataStatus dataStatus = DataStatus.AVAILABLE;
            // A batch ends after 500 loaded records, on cancel, or on any status other than
            // AVAILABLE.
            while (dataStatus == DataStatus.AVAILABLE && dataCount < 500 && !context.getTaskInfo().isCancelRequested()) {
                // Carrega o próximo registro.
                dataStatus = currentDataAccessor.loadNextData();
                if (dataStatus == DataStatus.NOT_AVAILABLE) {
                    // Remove saída corrente da lista, pois todos os dados foram processados.
                    currentDataAccessor.commit();
                    // Committed before removal; the loop then ends because the status is no longer
                    // AVAILABLE, and the next switch picks the output now at the same index.
                    terminalDataAccessors.remove(currentDataAccessor);
                    currentDataAccessor = null;
                } else if (dataStatus == DataStatus.AVAILABLE) {
                    dataCount++;
                }
            }
            // True even if the batch loaded nothing; false only when no output remains.
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * Retorna contadores de fluxo de dados.
     * </p>
     * 
     * @return Objeto DataFlowCounter
     */
    public DataFlowCounter getCounter() {
        return context.getDataFlowCounter();
    }

    /**
     * <p>
     * Remove etapas de dados com dados intermediários comprometidos pela execução incluindo 
     * as etapas descendentes até o término.
     * </p>
     * As etapas terminais e todas as etapas descendentes delas com dados intermediários
     * são consideradas comprometidas.
     *
     * @param terminalDataSteps Lista de etapas de dados terminais.
     */
    private void removeCompromizedIntermediateData(List<DataStep> terminalDataSteps) {
        try {
            // Localiza todas as etapas de dados que terão dados intermediários removidos, inclusive 
            // as etapas de dados descendentes em caminhamento até o término.
            Set<DataStep> compromizedDataSteps = new HashSet<>();
            // Terminal steps are added even without intermediate data; their descendants only when
            // they have it.
            for (DataStep terminalDataStep : terminalDataSteps) {
                compromizedDataSteps.add(terminalDataStep);
                for (DataStep outputDataStep : dataFlow.getOutputSteps(terminalDataStep)) {
                    getCompromizedDataStepsWithIntermediateData(outputDataStep, compromizedDataSteps);
                }
            }
            if (!compromizedDataSteps.isEmpty()) {
                // Remove todos os dados intermediário das etapas comprometidas.
                context.getDataFlowRepository().removeIntermediateData(dataFlow, (Collection<DataStep>) compromizedDataSteps);
            }
            // Remove etapas de dados comprometidas já removidas da lista de etapas de dados com dados intermediários.
            for (DataStep compromizedDataStep : compromizedDataSteps) {
                // Dropping these ids makes loadProcessors rebuild the steps from their inputs; the
                // set from the repository is changed in place, so it must be mutable.
                dataStepIdsWithIntermediateData.remove(compromizedDataStep.getId());
            }
        } catch (Exception ex) {
            // Any failure here becomes a RuntimeException, which init reports as a
            // DataFlowException.
            throw new RuntimeException("Erro na remoção dos dados intermediários afetados pela execução.", ex);
        }
    }

    /**
     * <p>
     * Recupera etapas de dados com dados comprometidos pela execução 
     * a partir da etapa de dados de entrada inlcuindo todas as etapas de dados
     * descendentes até o término da execução.
     * </p>
     *
     * @param fromDataStep Etapa de dados origem
     * @param compromizedDataSteps Etapas de dados comprometidas
     */
    private void getCompromizedDataStepsWithIntermediateData(DataStep fromDataStep, Set<DataStep> compromizedDataSteps) {
        // Visited steps are not tracked: shared descendants are walked again and the set removes
        // duplicates, and the output graph must be acyclic for the walk to end.
        if (dataStepIdsWithIntermediateData.contains(fromDataStep.getId())) {
            compromizedDataSteps.add(fromDataStep);
        }
        // Processa etapas descendentes a partir da etapa de origem indicada.
        for (DataStep outputStep : dataFlow.getOutputSteps(fromDataStep)) {
            getCompromizedDataStepsWithIntermediateData(outputStep, compromizedDataSteps);
        }
    }
}
