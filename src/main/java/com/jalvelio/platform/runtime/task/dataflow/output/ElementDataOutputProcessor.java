/*
 * Saves each input row as an element through the storage manager chosen by the model's storage.
 * Once the input is exhausted, it emits one summary row per element that had inserts or updates.
 * init opens the manager and starts a batch. Each loadNextData first calls processInputDatas,
 * which saves up to 500 rows per call and returns PENDING until the input runs out; it then builds
 * the summary rows, which are handed out one per call through getData. The inner accessor's commit
 * ends and restarts the batch, and end logs the same counts, ends the batch and closes the
 * manager.
 */
package com.jalvelio.platform.runtime.task.dataflow.output;

import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.storage.StorageSaveSummary;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowSentinel;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.runtime.task.dataflow.SplitDataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.TerminalDataAccessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

@CompanionClass(classId="ElementDataOutput", type="Manager")
public class ElementDataOutputProcessor extends
        DataStepProcessor<ElementDataOutput> {

    private static final Logger logger = Logger
            .getLogger(ElementDataOutputProcessor.class.getName());

    /**
     * Output accessor that ties the data flow's commit to the storage batch of the enclosing
     * processor.
     */
    private class ElementDataOutputDataAccessor
            extends SplitDataAccessor
            implements TerminalDataAccessor {

        public ElementDataOutputDataAccessor(ElementDataOutputProcessor processor) {
            // Passes no output qualifier to the split accessor.
            super(processor, null);
        }

        @Override
        public void commit() throws DataFlowException {
            // Ends the current batch and opens a new one, so saves after a commit still have an
            // open batch.
            ElementDataOutputProcessor.this.flushData();
        }

    }

    private DataAccessor inputDataAccessor = null;
    private StorageManager<Storage> storageManager = null;

    /**
     * Reused for every input row and cleared before each mapping.
     */
    private ElementData elementData = null;

    /**
     * True once the input has been fully read and the summary rows built; after that no more input
     * is read.
     */
    private boolean completed;
    /**
     * Index of the next summary row to hand out; -1 until the summaries are built.
     */
    private Integer resultIndex;
    private MemoryData currentResultData;
    private List<MemoryData> resultDatas;

    @SuppressWarnings("unchecked")
    @Override
    public void init() throws DataFlowException {
        try {

            this.inputDataAccessor = (DataAccessor) this.getInputDataAccessors().get(0);

            this.storageManager = (StorageManager<Storage>) ManagerFactory
                    .newInstance(this.getContext().getModel().getStorage());
            // The batch is started here so the first saveElement already runs inside one.
            this.storageManager.open(this.getContext());
            this.storageManager.initBatch();

            this.elementData = new MemoryElementData(this.getDataStep()
                    .getElement());

            this.completed = false;
            this.resultIndex = -1;
            this.currentResultData = null;
            this.resultDatas = null;

        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(),
                    "Erro na inicialização.", ex);
        }

    }

    @Override
    public void end() throws DataFlowException {

        this.inputDataAccessor = null;

        // Null only if init failed before creating the manager.
        if (this.storageManager != null) {
            try {

                for (StorageSaveSummary saveSummary : this.storageManager
                        .getSaveSummaries()) {

                    // Elements with neither inserts nor updates are left out of the log, just as
                    // they are left out of the summary rows.
                    int saveSummaryCount = saveSummary.getInsertCount() + saveSummary.getUpdateCount();

                    if (saveSummaryCount > 0) {

                        String text = saveSummaryCount + " registros "
                                        + "gravados na entidade '"
                                        + saveSummary.getElement().getName()
                                        + "' (" + saveSummary.getInsertCount()
                                        + " inseridos, "
                                        + saveSummary.getUpdateCount()
                                        + " atualizados)";

                        this.addLog(text);
                    }

                }

                // The batch left open since init or the last commit is ended while the manager is
                // still open, before close.
                this.storageManager.endBatch();
                this.storageManager.close();
            } catch (StorageException ex) {
                throw new DataFlowException(this.getDataStep().getName(),
                        "Erro na finalização.", ex);
            }
        }

        this.storageManager = null;
        this.elementData = null;

        // State returns to what init sets.
        this.completed = false;
        this.resultIndex = -1;
        this.currentResultData = null;
        this.resultDatas = null;

    }

    @Override
    public DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {

        try {

            DataStatus result = this.processInputDatas();

            if (result == DataStatus.PENDING) {
                return result;
            }

            // resultDatas is still null when reading stopped early on the storage check, so
            // nothing is emitted. Otherwise the index walks the list: with two summaries, the
            // completing call returns the first, the next call the second, and the third
            // NOT_AVAILABLE.
            if ((this.resultDatas == null)
                    || (this.resultIndex >= this.resultDatas.size())) {
                return DataStatus.NOT_AVAILABLE;
            }

            this.currentResultData = this.resultDatas.get(this.resultIndex);
            this.resultIndex++;
            return DataStatus.AVAILABLE;

        } catch (DataFlowException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(),
                    "Erro na gravação de dados.", ex);
        }

    }

    private DataStatus processInputDatas() throws DataFlowException {

        if (!this.completed) {

            DataStatus result = this.inputDataAccessor.loadNextData();

            try {

                int count = 0;

                while (result == DataStatus.AVAILABLE) {
                    Data inputData = this.inputDataAccessor.getData();

                    // Clearing stops element fields that no mapping sets from keeping values from
                    // the previous row.
                    this.elementData.clear();

                    for (ElementFieldMapping fieldMapping : ((ElementDataOutput) this
                            .getDataStep()).getMappings()) {
                        Object value = inputData.getFieldValue(fieldMapping
                                .getField());

                        this.elementData
                                .setFieldValue(fieldMapping.getElementField(),
                                        value);
                    }

                    this.storageManager.saveElement(this.elementData,
                            this.getDataStep().isInsertOnly());

                    // The counters belong to the context rather than to this step, and the modulo
                    // check below reads the count kept there.
                    this.getContext().getDataFlowCounter()
                            .increaseOutputDataCount();
                    this.getContext().getDataFlowCounter()
                            .increaseElementOutputDataCount();

                    // At every multiple of 100000 on the context counter the sentinel is
                    // consulted; when it answers false, reading stops with NOT_AVAILABLE without
                    // setting completed, so no summary rows are built.
                    if ((this.getContext().getDataFlowCounter().getElementOutputDataCount()
                            % 100000 == 0)
                            && (!DataFlowSentinel.getInstance()
                                    .checkMaxModelStorage(this.getContext()))) {
                        return DataStatus.NOT_AVAILABLE;
                    }

                    count++;

                    // At most 500 rows are saved per call; the row just saved is not loaded again,
                    // because the next call starts with loadNextData.
                    if (count >= 500) {
                        return DataStatus.PENDING;
                    }

                    result = this.inputDataAccessor.loadNextData();

                }

                // A PENDING result from the input leaves completed false, so the next call keeps
                // reading.
                if (result == DataStatus.NOT_AVAILABLE) {
                    this.resultIndex = 0;
                    this.completed = true;
                    this.buildResultDatas();

                }

                return result;

            } catch (Exception ex) {
                // Any failure inside the loop is wrapped with the step name.
                throw new DataFlowException(this.getDataStep().getName(),
                        "Erro na gravação de dados.", ex);
            }

        } else {
            return DataStatus.NOT_AVAILABLE;
        }

    }

    private void buildResultDatas() {

        try {

            // All summary rows of this run share one timestamp.
            Date dateTime = Calendar.getInstance().getTime();

            this.resultDatas = new ArrayList<>();

            for (StorageSaveSummary saveSummary : this.storageManager
                    .getSaveSummaries()) {

                int saveSummaryCount = saveSummary.getInsertCount() + saveSummary.getUpdateCount();

                if (saveSummaryCount > 0) {

                    // Each row maps one summary onto the five output fields named by the step; the
                    // total is inserts plus updates.
                    MemoryData data   = new MemoryData();

                    data.setFieldValue(this.getDataStep().getDateTimeField(),      dateTime);
                    data.setFieldValue(this.getDataStep().getElementNameField(),   saveSummary.getElement().getName());
                    data.setFieldValue(this.getDataStep().getInsertCountField(),   saveSummary.getInsertCount());
                    data.setFieldValue(this.getDataStep().getUpdateCountField(),   saveSummary.getUpdateCount());
                    data.setFieldValue(this.getDataStep().getTotalCountField(),    saveSummaryCount);

                    this.resultDatas.add(data);
                }

            }
            this.resultIndex = 0;

        } catch (Exception ex) {
            throw new RuntimeException("Erro na preparação dos registros com "
                    + "resumos da gravação de dados.", ex);
        }

    }

    @Override
    public Data getData() {
        // Null until the first AVAILABLE from loadNextData; after that, the summary row handed out
        // last.
        return this.currentResultData;
    }

    private void flushData() throws DataFlowException {

        try {
            this.storageManager.endBatch();
            this.storageManager.initBatch();

        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(),
                    "Erro no commit de dados.", ex);
        }

    }

    @Override
    protected SplitDataAccessor newOutputDataAccessorInstance(Enum outputQualifier) {
        return new ElementDataOutputDataAccessor(this);
    }

}
