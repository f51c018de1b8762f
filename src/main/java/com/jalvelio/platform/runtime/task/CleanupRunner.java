/*
 * Deletes stored records for each cleanup item of the task, choosing per item between a bulk
 * delete of the whole element and a scan that deletes keys in batches. Two StorageManager
 * instances from the model's storage are opened: one reads the dataset of keys to remove while the
 * other performs the deletes, so the open read cursor and the writes go through separate managers.
 * Whether to check references on delete and the key buffer size are read from RuntimeConfig once,
 * in the constructor. Cancellation is checked per item and per record, and resources are closed
 * through safeCloseResources on normal and exceptional paths before the status becomes SUCCESS or
 * CANCELED.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.Cleanup;
import com.jalvelio.platform.core.node.task.CleanupItem;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "Cleanup", type = "Manager")
public class CleanupRunner extends TaskRunner<Cleanup> {
    
    /**
     * Config key whose value is passed to every batched deleteElements call; the default is true.
     */
    private static final String KEY_CHECK_ELEMENT_REFERENCE_ON_DELETE =
        "runtime.task.checkElementReferenceOnDelete";
    
    private static final boolean DEFAULT_CHECK_ELEMENT_REFERENCE_ON_DELETE =
        true;
    
    /**
     * Config key for how many keys accumulate before one deleteElements call; the default is
     * 10000.
     */
    private static final String KEY_CLEANUP_BUFFER_SIZE =
        "runtime.task.cleanupBufferSize";
    
    private static final int DEFAULT_CLEANUP_BUFFER_SIZE =
        10000;
    
    private static final Logger logger =
        Logger.getLogger(CleanupRunner.class.getName());
    
    /**
     * Reader that supplies the keys to delete; it is kept separate from the writer below.
     */
    private StorageManager storageManagerRead = null;
    private StorageManager storageManagerWrite = null;
    
    
    /**
     * Both values are fixed for the life of this runner instance because they are read only in the
     * constructor.
     */
    private boolean checkReferenceOnDelete;
    private int cleanupBufferSize;
    
    /**
     * Reads both settings and logs them at CONFIG level, so the values in effect appear in the
     * log.
     */
    public CleanupRunner() {
        
        checkReferenceOnDelete =
            RuntimeConfig.getInstance().getBoolean(
            KEY_CHECK_ELEMENT_REFERENCE_ON_DELETE,
            DEFAULT_CHECK_ELEMENT_REFERENCE_ON_DELETE);
        
        logger.log(Level.CONFIG, "{0} = {1}",
            new Object[]{KEY_CHECK_ELEMENT_REFERENCE_ON_DELETE,
            checkReferenceOnDelete});
        
        cleanupBufferSize =
            RuntimeConfig.getInstance().getInt(
            KEY_CLEANUP_BUFFER_SIZE,
            DEFAULT_CLEANUP_BUFFER_SIZE);
        
        logger.log(Level.CONFIG, "{0} = {1}",
            new Object[]{KEY_CLEANUP_BUFFER_SIZE,
            cleanupBufferSize});
    }
    
    @Override
    public void executeTask() throws Exception {
        
        try {
        
            TaskRunnerUtil.checkActiveStorage(this);
        
            // With no items, no manager is opened and only a log line is written; the task still
            // ends as SUCCESS unless a cancel was requested.
            if (getTask().getItems().size() > 0) {

                // There are at least one item to be deleted.

                storageManagerRead = ManagerFactory.<StorageManager>newInstance(
                    getContext().getModel().getStorage());
                storageManagerRead.open(getContext());

                storageManagerWrite = ManagerFactory.<StorageManager>newInstance(
                    getContext().getModel().getStorage());
                storageManagerWrite.open(getContext());

                for (CleanupItem cleanupItem : getTask().getItems()) {
                    
                    // Checked before each item; unlike the final messages, this sets status text
                    // only and adds no log entry.
                    if (getTaskInfo().isCancelRequested()) {

                        getTaskInfo().setStatusText("Cancelando");
                        break;
                    }
                    
                    // The fast path calls deleteAllElements, which takes no reference-check flag
                    // and produces no removed or referenced counts.
                    if ((cleanupItem.getFilter() == null) &&
                        (ElementUtil.getAncestorLinkedElements(
                        cleanupItem.getElement()).isEmpty())) {
                        
                        // This is the fastest way to remove all elements. To be
                        // possible must satisfy two conditions:
                        // - The filter must not be defined to avoid a sequential
                        //   reader scanning the whole data set.
                        // - The element to be cleaned must not have any linked
                        //   element as ancestor that is not selected to be
                        //   cleaned. Otherwise there will be "orphan" elements.
                        //   Obviously if the ancestor will also be cleaned is
                        //   not a problem to be worried about.
                        
                        deleteAllElements(cleanupItem);
                        
                    } else {
                        
                        // A filter or an ancestor link requires scanning the matching keys and
                        // deleting them in buffered batches.
                        deleteElements(cleanupItem);
                    }
                }
                
                storageManagerRead.close();
                storageManagerWrite.close();

            } else {
                
                getTaskInfo().addLog("Nenhuma remoção de elemento foi definida.");
            }

            // Closes both managers before the final status is set; the finally block repeats the
            // call for exceptional exits.
            safeCloseResources();

            if (!getTaskInfo().isCancelRequested()) {

                getTaskInfo().setStatus(EventStatus.SUCCESS);
                String msg = "Operação concluída com sucesso.";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);

            } else {

                getTaskInfo().setStatus(EventStatus.CANCELED);
                String msg = "Operação cancelada.";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);
            }
            
        } finally {
            
            safeCloseResources();
        }
    }
    
    /**
     * Reads the keys matching the item's filter through the read manager and deletes them through
     * the write manager in chunks of cleanupBufferSize, tracking keys read versus rows removed.
     * Any exception is rethrown as RuntimeException naming the element, which ends executeTask.
     */
    private void deleteElements(CleanupItem cleanupItem) {
        
        try {

            Element element = cleanupItem.getElement();
            Filter filter = cleanupItem.getFilter();
            String msg = null;

            if (filter != null) {

                msg = "Removendo registros de '" + element.getName() +
                    "' com filtro '" + filter.getName() + "'";

            } else {

                msg = "Removendo registros de '" + element.getName() + "'";
            }

            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);

            // An empty field list is passed because only each record's key value is used.
            ElementDataSet elementsToRemove =
                storageManagerRead.loadElements(element,
                ListMaps.EMPTY_LIST_MAP, filter);

            List<Object> keysBuffer = new ArrayList<>();
            int removedCount = 0;
            int totalCount = 0;

            // Read-ahead: next() is called once here and again right after buffering each key, so
            // hasNext tells whether the buffered key was the last one and the final partial buffer
            // can be flushed.
            boolean hasNext = elementsToRemove.next();

            while (hasNext) {

                // On cancel, keys already buffered but not yet flushed are not deleted.
                if (getTaskInfo().isCancelRequested()) {

                    getTaskInfo().setStatusText("Cancelando");
                    break;
                }

                totalCount++;

                keysBuffer.add(elementsToRemove.getKeyValue());
                
                hasNext = elementsToRemove.next();

                // With a buffer size of 3 and 5 matching records: keys 1 and 2 continue, key 3
                // fills the buffer and triggers a delete of 3, key 4 continues, and key 5 has
                // hasNext false, so the last 2 keys are deleted.
                if ((keysBuffer.size() < cleanupBufferSize) &&
                    ((hasNext) || (keysBuffer.isEmpty()))) {

                    // There is still more room in buffer or there are
                    // no more elements.
                    continue;
                }

                // Buffer is full or there are no more elements to be processed.
                removedCount +=
                    storageManagerWrite.deleteElements(element, keysBuffer,
                        checkReferenceOnDelete);

                // Cleared after each flush so the next chunk starts empty and no key is sent
                // twice.
                keysBuffer.clear();

                // The status shows a running total only after at least one row has been removed.
                if (removedCount > 0) {

                    msg = removedCount + " registros de '" + element.getName() +
                        "' removidos";
                    getTaskInfo().setStatusText(msg);

                }
            }

            // Closed after the loop, whether it ended normally or through a cancel.
            elementsToRemove.close();
            
            if (!getTaskInfo().isCancelRequested()) {

                msg = removedCount + " registros de '" + element.getName() +
                    "' removidos.";
                getTaskInfo().addLog(msg);

                // Keys read but not removed are reported as referenced by other elements; for
                // example, 100 read and 97 removed logs 3.
                if (removedCount != totalCount) {

                    int referencedKeysCount = totalCount - removedCount;

                    msg = referencedKeysCount + " registros de '" +
                        element.getName() +
                        "' são referenciados por outros elementos e não " +
                        "podem ser removidos.";

                    getTaskInfo().addLog(msg);
                }

            } else {

                msg = removedCount + " registros de '" + element.getName() +
                    "' removidos até o cancelamento.";
                getTaskInfo().addLog(msg);
            }
                        
        } catch (Exception ex) {

            // Wraps any failure with the element name, keeping the original exception as cause.
            throw new RuntimeException("Erro na remoção dos " +
                "registros de '" + cleanupItem.getElement().getName() + "'.",
                ex);
        }
    }
    
    /**
     * Removes every record of the element with a single write-manager call, with no key scan and
     * no cancel check while it runs. Failures are rethrown as RuntimeException naming the element.
     */
    private void deleteAllElements(CleanupItem cleanupItem) {
        
        try {
            
            String msg = "Removendo todos os registros de '" +
                cleanupItem.getElement().getName() + "'";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);
            
            storageManagerWrite.deleteAllElements(cleanupItem.getElement());
            
            msg = "Todos os registros de '" +
                cleanupItem.getElement().getName() + "' removidos.";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);
            
        } catch (Exception ex) {
            
            throw new RuntimeException("Erro na remoção de todos " +
                "os registros de '" + cleanupItem.getElement().getName() + "'.",
                ex);
        }
    }
    
    /**
     * Each manager is closed in its own try, so a failure on the reader still lets the writer
     * close. Errors are logged, and each field is nulled so later calls skip it.
     */
    private void safeCloseResources() {
                
        if (storageManagerRead != null) {
                        
            try {

                storageManagerRead.close();
            
            } catch (Exception ex) {

                logger.log(Level.SEVERE, "Error closing storageManagerRead.", ex);
            }
            
            storageManagerRead = null;
        }
        
        if (storageManagerWrite != null) {
                        
            try {

                storageManagerWrite.close();
            
            } catch (Exception ex) {

                logger.log(Level.SEVERE, "Error closing storageManagerWrite.", ex);
            }
            
            storageManagerWrite = null;
        }        
    }
    
}
