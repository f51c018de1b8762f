/*
 * Shows the output rows of one data step in a table, loading them on a background thread from an
 * engine session. The columns are fixed once, at construction, from the step's fields. startLoad
 * releases any earlier cache, takes a fresh large object cache, empties the view and runs
 * LoadDataWorker. The worker starts a session and pulls FieldValuesDataInfo batches until one is
 * marked last or the load is canceled, publishing each batch. On the event thread each batch is
 * appended to the cache under consecutive row indices. Rows can only be read after startLoad has
 * allocated the cache; dispose cancels the load and releases the cache.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeTableModelUtil;
import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataSessionConfig;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

class IntermediateDataTableModel extends AbstractTableModel implements TableModel {

    private final Logger logger = Logger.getLogger(IntermediateDataTableModel.class.getName());
    private ModelContext modelContext;
    private int columnCount;
    private int rowCount;
    private String[] columnNames;
    private Class<?>[] columnClasses;
    private boolean loaded;
    private boolean loading;
    private boolean canceled;
    private Exception loadError;
    private DataStep dataStep;
    private Enum outputQualifier;
    private Field[] fields;
    private ObjectCache cache;

    public IntermediateDataTableModel(ModelContext modelContext, DataStep dataStep, Enum outputQualifier) {
        this.modelContext = modelContext;
        this.dataStep = dataStep;
        this.outputQualifier = outputQualifier;
        this.canceled = false;
        this.loadError = null;
        this.rowCount = 0;
        this.columnCount = 0;
        this.columnNames = new String[0];
        this.loaded = false;
        this.loading = false;
        this.cache = null;      // Cache alocado ao se iniciar o carregamento.
        // The columns depend only on the step's fields, so they are built once here and startLoad
        // never rebuilds them.
        initColumns();
    }

    public Exception getLoadError() {
        return loadError;
    }

    public void startLoad(int maxDataCount) {

        // Only one load may run at a time; calling this again before done() has cleared the flag
        // throws.
        if (loading) {
            throw new IllegalStateException("Already loading.");
        }

        loaded = false;
        loading = true;
        canceled = false;
        
        // Returns the previous load's cache to the provider before the new one is taken, so rows
        // from an earlier load never mix with the new ones.
        if (cache != null) {
            modelContext.getCacheProvider().releaseCache(cache);
        }
        cache = modelContext.getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
        
        // The row count is zeroed and the table is told its data changed before the worker starts,
        // so the view is empty until the first batch is appended.
        rowCount = 0;
        loadError = null;
        fireTableDataChanged();

        LoadDataWorker loadThread = new LoadDataWorker();
        loadThread.execute();
    }
    
    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Only raises the flag. The worker checks it between fetches and process drops batches once it
     * is set; the session is still ended in the worker's finally block.
     */
    public void cancelLoad() {
        canceled = true;
    }

    private void initColumns() {

        // Position i in columnNames, columnClasses and fields always refers to the same step
        // field, and also to position i of each row's value array.
        columnCount = dataStep.getFields().size();
        columnNames = new String[columnCount];
        columnClasses = new Class[columnCount];
        fields = new Field[columnCount];

        for (int i = 0; i < columnCount; i++) {
            Field field = dataStep.getFields().get(i);
            columnNames[i] = field.getName();
            columnClasses[i] = NodeTableModelUtil.getClassForFieldType(field.getFieldType());
            fields[i] = field;
        }

        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows are stored under their row index as an Integer key by updateTableModel, and each
        // value array is in field order, so the column index selects the value directly.
        final Object[] fieldValues = (Object[]) cache.get(rowIndex);
        return fieldValues[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public Field[] getFields() {
        return fields;
    }

    public void dispose() {
        cancelLoad();
        if (cache != null) {
            modelContext.getCacheProvider().releaseCache(cache);
            cache = null;
        }
    }

    public DataStep getDataStep() {
        return dataStep;
    }

    public Enum getOutputQualifier() {
        return outputQualifier;
    }

    private class LoadDataWorker extends SwingWorker<Object, FieldValuesDataInfo> {

        @Override
        protected Object doInBackground() throws Exception {

            String sessionTicket = null;
            try {
                GetIntermediateDataSessionConfig sessionConfig = new GetIntermediateDataSessionConfig(
                        modelContext.getModel().getId(),
                        dataStep.getDataFlow().getId(),
                        dataStep.getId(),
                        outputQualifier,
                        AppUiConstants.DATA_FETCH_SIZE);
                sessionTicket = modelContext.getEngineService().startSession(sessionConfig);
                // The first batch is fetched before the loop, so a session whose first batch is
                // already the last one is still published once.
                FieldValuesDataInfo sessionInfo = (FieldValuesDataInfo) modelContext.getEngineService().getSessionDataInfo(sessionTicket);
                publish(sessionInfo);
                // Cancellation is checked only between fetches, so a fetch already in progress
                // completes before the loop ends.
                while (!sessionInfo.isLast() && !canceled) {
                    sessionInfo = (FieldValuesDataInfo) modelContext.getEngineService().getSessionDataInfo(sessionTicket);
                    publish(sessionInfo);
                }
            } catch (Exception ex) {
                // The error is kept for getLoadError; done() still runs after this, because
                // doInBackground returns normally.
                logger.log(Level.SEVERE, "Error loading intermediate data.", ex);
                loadError = ex;
                loading = false;
            } finally {
                // The session is ended whenever one was started, whether the loop finished, was
                // canceled or failed. A failure while ending is only logged, so it does not change
                // the load's outcome.
                if (sessionTicket != null) {
                    try {
                        modelContext.getEngineService().endSession(sessionTicket);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the event thread after doInBackground returns. It marks the load finished and
         * refreshes the whole table.
         */
        @Override
        protected void done() {
            loading = false;
            loaded = true;
            fireTableDataChanged();
        }

        /**
         * Runs on the event thread with the batches published since the last call. Once the load
         * is canceled, batches that are still queued are dropped.
         */
        @Override
        protected void process(List<FieldValuesDataInfo> chunks) {
            if (!canceled) {
                for (FieldValuesDataInfo dataInfo : chunks) {
                    updateTableModel(dataInfo);
                }
            }
        }

        /**
         * Appends rows after the current last one. For example, with 100 rows and a batch of 50,
         * the keys are 100 to 149, the cache size becomes 150 and rows 100 to 149 are reported as
         * inserted. An empty batch fires no event.
         */
        private void updateTableModel(FieldValuesDataInfo dataInfo) {
            int oldRowCount = rowCount;
            Integer key = rowCount;
            for (Object[] fieldValues : dataInfo.getFieldValuesList()) {
                cache.put(key++, fieldValues);
            }
            rowCount = cache.size();
            if (rowCount > oldRowCount) {
                fireTableRowsInserted(oldRowCount, rowCount - 1);
            }
        }
    }

}
