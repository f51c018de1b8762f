package com.jalvelio.platform.runtime.storage;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * Template over the abstract do* hooks. The public methods check the open and batch state, then
 * call the hook and wrap any exception in a StorageException with a message for that operation.
 * Data operations need an open manager. create, remove, verify, rename and the embedded
 * start/shutdown need a closed one.
 */
public abstract class StorageManager<T extends Storage> extends AbstractManager<T> implements Manager<T>, AutoCloseable {
    
	private static final Logger logger = Logger.getLogger(StorageManager.class.getName());

    //
    // Internal
    //
    private boolean open = false;
    /**
     * Set only by initBatch. Cleared by a successful endBatch and by close. Saves, inserts and updates
     * need it true. Bulk update, deleteElements and optimize need it false.
     */
    private boolean batch = false;
    private ExecutionContext context = null;
    /**
     * Holds one summary per element id, collected between open and close. It is emptied at both
     * ends, so counts never carry over to the next session.
     */
    private ListMap<StorageSaveSummary> saveSummaries = new ArrayListMap<>();

    /**
     * Lets subclasses set the context without going through open or the closed-storage operations.
     */
    protected void setContext(ExecutionContext context) {
        this.context = context;
    }

    public ListMap<StorageSaveSummary> getSaveSummaries() {
        return this.saveSummaries;
    }

    /**
     * Creates at most one summary per element id. A second call for the same element keeps the
     * existing entry and its counts. No counter is changed here.
     */
    private void initSaveSummary(Element element) {
        StorageSaveSummary saveSummary = this.saveSummaries.getById(element.getId());
        if (saveSummary == null) {
            saveSummary = new StorageSaveSummary(element);
            this.saveSummaries.add(saveSummary);
        }
    }

    /**
     * Returns the Storage definition.
     */
    public Storage getStorage() {
        return getNode();
    }

    /**
     * Check if the storage is opened.
     *
     * @return
     */
    public final boolean isOpen() {
        return this.open;
    }

    //
    // Connection
    //
    /**
     * Open the data storage. Calling this method prepares the storage to be used in other operations.
     *
     * @throws StorageException The exception thrown with more information about the problem that happened while trying
     *          to execute the operation.
     */
    public final void open(ExecutionContext context) throws StorageException {
        // Runs before the context is stored, so a rejected model leaves the previous context and
        // the open flag as they were.
        if (!context.getModel().isValid()) {
            throw new StorageException("O modelo está inválido.");
        }
        this.context = context;
        try {
            // Cleared before doOpen, so a failed open also discards the previous summaries.
            this.saveSummaries.clear();
            doOpen();
        } catch (Exception ex) {
            throw new StorageException("Erro na abertura do armazenamento de dados.", ex);
        }
        // Set only after doOpen returns normally. If doOpen fails the manager stays closed.
        this.open = true;
    }

    /**
     * Retrieves the context of this Storage Manager
     *
     * @return ExecutionContext
     */
    public ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public final void close() throws StorageException {
        try {
            if (this.open) {
                this.saveSummaries.clear();
                // A pending batch is ended through doEndBatch before disconnecting, so its changes
                // follow the doEndBatch contract rather than being cut off by doClose.
                try {
                    if (this.batch) {
                        doEndBatch();
                    }
                } finally {
                    this.batch = false;
                    doClose();
                    // Reached only when doClose succeeds. An exception here leaves the manager marked
                    // open.
                    this.open = false;
                }
            }
        } catch (Exception ex) {
            throw new StorageException("Erro no fechamento do armazenamento de dados.", ex);
        }
    }

    protected void checkOpen() throws IllegalStateException {
        if (!this.open) {
            throw new IllegalStateException("Operação inválida pois o Armazenamento não foi aberto.");
        }
    }

    protected void checkNotOpen() throws IllegalStateException {
        if (this.open) {
            throw new IllegalStateException("Operação inválida pois o Armazenamento esta aberto.");
        }
    }

    private void checkBatch() throws IllegalStateException {
        if (!this.batch) {
            throw new IllegalStateException("Operação inválida pois o Armazenamento não está em modo batch.");
        }
    }

    private void checkNotBatch() throws IllegalStateException {
        if (this.batch) {
            throw new IllegalStateException("Operação inválida pois o Armazenamento está em modo batch.");
        }
    }

    //
    // Abstract methods
    //
    /**
     * Start the execution of an embedded storage. This method must be called before the first access to the embedded
     * Storage.
     * 
     * This method will be called before the {@link #open(ExecutionContext)} method.
     */
    protected abstract void doStartEmbeddedStorage();

    /**
     * Shutdown an embedded storage.
     */
    protected abstract void doShutdownEmbeddedStorage();

    /**
     * Initialize a new data storage. The initial data storage is created empty (zero) initialized.
     */
    protected abstract void doCreateStorage();

    /**
     * Delete the data storage.
     */
    protected abstract void doRemoveStorage();

    /**
     * Storage specific connection.
     *
     */
    protected abstract void doOpen();

    /**
     * Storage specific disconnection.
     *
     */
    protected abstract void doClose();

    /**
     * Updates the storage structure.
     *
     * @throws FieldTypeChangedSummaryException
     */
    protected abstract void doUpdateStructure() throws FieldTypeChangedSummaryException;

    /**
     * Load all elements.
     *
     * @param element The element to be loaded.
     * @param fieldsToLoad The fields to load. In order to avoid static references on the loaded data, the fields on both
     * collections (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from
     * <b>element.getAllFields()</b>.
     * @param fieldsToFilterValues The fields to filter and the filter values. In order to avoid static references on the
     * loaded data, the fields on both collections (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come
     * from <b>element.getAllFields()</b>.
     * @param view The view instance related to this data load execution. If the view is not free, then the
     * <b>fieldsToFilterValues</b> argument is used to filter the items.
     * @param keyValuesToLoad A list of key values to only load these elements.
     * @param filters Filters to use while reading the data.
     * @param fromModificationDate The first filter date for reading the modification date of the element fields. If
     * null, this argument is not used.
     * @return
     */
    protected abstract ElementDataSet doLoadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Subset view, Collection<Object> keyValuesToLoad, ListMap<Filter> filters, Date fromModificationDate);

    /**
     * Load a single element.
     *
     * @param element The element definition to which this data is to be loaded.
     * @param fieldsToLoad The fields to load.
     * @param keyValue The key value to be loaded
     * @return
     */
    protected abstract ElementData doLoadElement(Element element, List<? extends ElementField> fieldsToLoad, Object keyValue);

    /**
     * Adds an element to the data storage.
     *
     * @param elementData
     * @return
     */
    protected abstract Object doInsertElement(ElementData elementData);

    /**
     * @param elementData
     * @param isAddOnly Indicates if the Storage Manager may try to update the element. If a collision is detected, and
     * <b>isAddOnly</b> is <b>true</b>, then an error is thrown.
     * @return
     */
    protected abstract Object doSaveElement(ElementData elementData, boolean isAddOnly);

    protected abstract void doUpdateElement(ElementData elementData, List<? extends ElementField> fieldsToUpdate);

    /**
     * Update many elements with the specified values.
     *
     * @param element
     * @param fieldsToUpdateValues
     * @param maxModificationDateTime
     * @return The number of updated rows.
     */
    protected abstract int doUpdateElements(Element element, LinkedHashMap<ElementField, Object> fieldsToUpdateValues, Date maxModificationDateTime);

    /**
     * Initialize a batch operation.
     *
     */
    protected abstract void doInitBatch();

    /**
     * Ends a batch operation. If any error occurs during the batch execution, then all changes should be discarded and
     * the error thrown.
     */
    protected abstract void doEndBatch();

    /**
     * Delete an element from storage.
     *
     * IMPORTANT: This method should not check for data references.
     *
     * @param element
     * @param key
     */
    protected abstract void doDeleteElement(Element element, Object key);
    
    /**
     * Delete all elements from the storage.
     *
     * @param element
     */
    protected abstract void doDeleteAllElements(Element element);

    /**
     * Get the server current date/time.
     *
     * @return
     */
    protected abstract Date doGetCurrentDateTime();

    protected abstract void doClearSubset(Subset subset);

    protected abstract void doAddToSubset(Subset subset, Object keyValue);

    protected abstract void doVerify();

    protected abstract void doBackup(File backupDirectory);

    /**
     * Remove from the specified list of key values, any <b>primary key</b> of the specified <b>element</b> that is
     * referenced in its related descendants elements.
     *
     * @param element
     * @param keyValues
     */
    protected abstract void doRemoveReferencedKeyValuesFromList(Element element, List<Object> keyValues);

    /**
     * Optimize the specified element storage table.
     *
     * @param element
     */
    protected abstract void doOptimizeElement(Element element) throws StorageException;

    protected abstract void doUpdateStorageName();

    /**
     * If the storage driver supports backup operations on the current data storage and its context.
     *
     * @return
     */
    public abstract boolean isBackupable();

    //
    // Public methods
    //
    public final void updateStructure() throws FieldTypeChangedSummaryException, StorageException {
        // The field type change exception is rethrown as is, so callers can catch it by type.
        // Every other failure is wrapped.
        checkOpen();
        try {
            doUpdateStructure();
        } catch (FieldTypeChangedSummaryException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new StorageException("Erro na atualização da estrutura do armazenamento de dados.", ex);
        }
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilter</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param filter If null, then no filter is used
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, Filter filter) throws StorageException {
        checkOpen();
        return loadElements(element, fieldsToLoad, null, null, null, filter, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilter</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param keyValuesToLoad
     * @param filters
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, Collection<Object> keyValuesToLoad, ListMap<Filter> filters) throws StorageException {
        checkOpen();
        return loadElements(element, fieldsToLoad, null, null, keyValuesToLoad, filters, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilter</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param filter If null, then no filter is used
     * @param fromModificationDate
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, Filter filter, Date fromModificationDate) throws StorageException {
        checkOpen();
        // Fails before reaching the storage, because filtering by modification date needs the
        // element's modification date field. A null date skips the check.
        if (fromModificationDate != null) {
            if (element.getModificationDateField() == null) {
                throw new StorageException("A fromModificationDate was defined, but the element '" + element.getName() + "' does not have a modification date field.");
            }
        }
        return loadElements(element, fieldsToLoad, null, null, null, filter, fromModificationDate);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilter</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param view
     * @param fieldsToLoad
     * @param filter If null, then no filter is used
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Subset view, List<? extends ElementField> fieldsToLoad, Filter filter) throws StorageException {
        checkOpen();
        return loadElements(view.getElement(), fieldsToLoad, null, view, null, filter, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param fieldsToFilterValues
     * @param filter If null, then no filter is used
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Filter filter) throws StorageException {
        checkOpen();
        return loadElements(element, fieldsToLoad, fieldsToFilterValues, null, null, filter, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param fieldsToFilterValues
     * @param filter If null, then no filter is used
     * @param fromModificationDate
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Filter filter, Date fromModificationDate) throws StorageException {
        checkOpen();
        return loadElements(element, fieldsToLoad, fieldsToFilterValues, null, null, filter, fromModificationDate);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param fieldsToFilterValues
     * @param filters
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, ListMap<Filter> filters) throws StorageException {
        checkOpen();
        return loadElements(element, fieldsToLoad, fieldsToFilterValues, null, null, filters, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param view
     * @param fieldsToLoad
     * @param fieldsToFilterValues
     * @param filter If null, then no filter is used
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Subset view, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Filter filter) throws StorageException {
        checkOpen();
        return loadElements(view.getElement(), fieldsToLoad, fieldsToFilterValues, view, null, filter, null);
    }

    /**
     * Load all elements. In order to avoid static references on the loaded data, the fields on both collections
     * (<b>fieldsToLoad</b> and <b>fieldsToFilterValues</b>) should not come from <b>element.getAllFields()</b>.
     *
     * @param view
     * @param fieldsToLoad
     * @param fieldsToFilterValues
     * @param filters
     * @return The loaded data set.
     */
    public final ElementDataSet loadElements(Subset view, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, ListMap<Filter> filters) throws StorageException {
        checkOpen();
        return loadElements(view.getElement(), fieldsToLoad, fieldsToFilterValues, view, null, filters, null);
    }

    /**
     * Wraps a single filter in a one-entry ListMap. A null filter stays null, meaning no filter,
     * instead of becoming a list holding null.
     */
    private ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Subset view, Collection<Object> keyValuesToLoad, Filter filter, Date fromModificationDate) throws StorageException {
        return loadElements(element, fieldsToLoad, fieldsToFilterValues, view, keyValuesToLoad, ((filter == null) ? null : ListMaps.singletonListMap(filter)), fromModificationDate);
    }

    /**
     * Every public load goes through here, so driver failures of any kind, including runtime ones,
     * reach callers as StorageException.
     */
    private ElementDataSet loadElements(Element element, List<? extends ElementField> fieldsToLoad, LinkedHashMap<ElementField, Object> fieldsToFilterValues, Subset view, Collection<Object> keyValuesToLoad, ListMap<Filter> filters, Date fromModificationDate) throws StorageException {
        try {
            return doLoadElements(element, fieldsToLoad, fieldsToFilterValues, view, keyValuesToLoad, filters, fromModificationDate);
        } catch (Exception ex) {
            throw new StorageException("Erro na carga de dados do armazenamento.", ex);
        }
    }

    /**
     * Load a single element. In order to avoid static references on the loaded data, the fields on the
     * <b>fieldsToLoad</b> collection should not come from <b>element.getAllFields()</b>.
     *
     * @param element
     * @param fieldsToLoad
     * @param keyValue
     * @return The loaded element data.
     */
    public final ElementData loadElement(Element element, List<? extends ElementField> fieldsToLoad, Object keyValue) throws StorageException {
        checkOpen();
        try {
            return doLoadElement(element, fieldsToLoad, keyValue);
        } catch (Exception ex) {
            throw new StorageException("Erro na carga de dados do armazenamento.", ex);
        }
    }

    /**
     * The flag is raised before doInitBatch, so the hook already sees isBatch() true. It is
     * lowered again on failure so the batch can be started once more.
     */
    public final void initBatch() throws StorageException {
        checkOpen();
        if (this.batch) {
            throw new IllegalStateException("Already in a batch operation.");
        }
        try {
            this.batch = true;
            doInitBatch();
        } catch (Exception ex) {
            this.batch = false;
            throw new StorageException("Erro na inicialização da operação em batch.", ex);
        }
    }

    /**
     * The flag drops only after doEndBatch succeeds. If doEndBatch throws, the flag stays set and
     * close() calls doEndBatch again before doClose.
     */
    public final void endBatch() throws StorageException {
        checkOpen();
        if (!this.batch) {
            throw new IllegalStateException("Not in a batch operation.");
        }
        try {
            doEndBatch();
            this.batch = false;
        } catch (Exception ex) {
            throw new StorageException("Erro na finalização da operação em batch.", ex);
        }
    }

    public final Object saveElement(ElementData elementData) throws StorageException {
        return saveElement(elementData, false);
    }

    /**
     * Children are written before their parent, recursively, so their key values are set before
     * doSaveElement stores the parent. A child's failure is wrapped again at each level, so the
     * message chain follows the nesting.
     */
    public final Object saveElement(ElementData elementData, boolean insertOnly) throws StorageException {
        checkOpen();
        checkBatch();
        try {
            initSaveSummary(elementData.getElement());
            for (ElementData childElementData : elementData.getAvailableChildElementDatas()) {
                // The one-argument overload is used, so insertOnly applies only to the top
                // element. Children may always be updated.
                Object childKeyValue = saveElement(childElementData);
                childElementData.setKeyValue(childKeyValue);
            }
            Object keyValue = doSaveElement(elementData, insertOnly);
            // The key returned by the driver, which may be generated, is stored back on the data
            // so the caller and any parent see it.
            elementData.setKeyValue(keyValue);
            return keyValue;
        } catch (Exception ex) {
            throw new StorageException("Erro na gravação do elemento '" + elementData.getElement().getName() + "'.", ex);
        }
    }

    /**
     * Unlike saveElement, child data is not written and the key returned by doInsertElement is
     * neither stored nor returned.
     */
    public final void insertElement(ElementData elementData) throws StorageException {
        checkOpen();
        checkBatch();
        try {
            initSaveSummary(elementData.getElement());
            doInsertElement(elementData);
        } catch (Exception ex) {
            throw new StorageException("Erro na adição do elemento '" + elementData.getElement().getName() + "'.", ex);
        }
    }

    /**
     * Updates every persisted field that is not a key. The open and batch checks run in the
     * two-argument overload inside this try. Their IllegalStateException therefore reaches the
     * caller wrapped in a StorageException.
     */
    public final void updateElement(ElementData elementData) throws StorageException {
        try {
            initSaveSummary(elementData.getElement());
            List<ElementField> nonKeyFields = new ArrayList<>();
            for (ElementField field : elementData.getAvailableFields(Element.FieldScope.PERSISTED)) {
                if (!field.isKey()) {
                    nonKeyFields.add(field);
                }
            }
            updateElement(elementData, nonKeyFields);
        } catch (Exception ex) {
            throw new StorageException("Erro na atualização do elemento '" + elementData.getElement().getName() + "'.", ex);
        }
    }

    public final void updateElement(ElementData elementData, List<? extends ElementField> fieldsToUpdate) throws StorageException {
        checkOpen();
        checkBatch();
        try {
            initSaveSummary(elementData.getElement());
            doUpdateElement(elementData, fieldsToUpdate);
        } catch (Exception ex) {
            throw new StorageException("Erro na atualização do elemento '" + elementData.getElement().getName() + "'.", ex);
        }
    }

    /**
     * Bulk update outside a batch. The driver applies the values directly and returns the number
     * of rows changed, which may be 0.
     */
    public final int updateElements(Element element, LinkedHashMap<ElementField, Object> fieldsToUpdateValues, Date maxModificationDateTime) throws StorageException {
        checkOpen();
        checkNotBatch();
        try {
            initSaveSummary(element);
            return doUpdateElements(element, fieldsToUpdateValues, maxModificationDateTime);
        } catch (Exception ex) {
            throw new StorageException("Erro na atualização de elementos '" + element.getName() + "'.", ex);
        }
    }

    /**
     * Deletes the elements with the specified key values inside a batch operation. If <b>checkReference</b> is
     * <b>true</b>, key values referenced by descendant elements are left out of the deletion.
     *
     * @param element
     * @param keyValues
     * @param checkReference
     * @return The number of key values submitted for deletion.
     * @throws StorageException
     */
    public final int deleteElements(Element element, Collection<Object> keyValues, boolean checkReference) throws StorageException {
        // Must run outside a batch because it opens and closes its own batch around the deletions.
        checkOpen();
        checkNotBatch();
        try {
            // Copied so the caller's collection is not changed when referenced keys are removed
            // from the list.
            List<Object> keyValuesToDelete = new ArrayList<Object>(keyValues);
            if (checkReference) {
                // Removing the referenced keys of the deletion list.
                //
                doRemoveReferencedKeyValuesFromList(element, keyValuesToDelete);
            }
            // An empty key list still opens and ends a batch and returns 0.
            initBatch();
            for (Object keyValue : keyValuesToDelete) {
                doDeleteElement(element, keyValue);
            }
            endBatch();
            // Counts the keys sent for deletion after referenced ones were removed, not rows
            // confirmed as deleted.
            return keyValuesToDelete.size();
        } catch (Exception ex) {
            throw new StorageException("Erro na remoção de elementos '" + element.getName() + "'.", ex);
        }
    }

    /**
     * No batch or reference check here; doDeleteElement must not check references either. Not
     * final, so subclasses may override it.
     */
    public void deleteElement(Element element, Object key) throws StorageException {
        checkOpen();
        try {
            doDeleteElement(element, key);
        } catch (Exception ex) {
            throw new StorageException("Erro na remoção do elemento '" + element.getName() + "'.", ex);
        }
    }

    public final void deleteAllElements(Element element) throws StorageException {
        checkOpen();
        try {
            // No batch check, so the driver decides how this interacts with a pending batch.
            doDeleteAllElements(element);
        } catch (Exception ex) {
            throw new StorageException("Erro na remoção de todos os elementos '" + element.getName() + "'.", ex);
        }
    }

    public final void optimizeElement(Element element) throws StorageException {
        checkOpen();
        // Optimizing is refused while a batch is pending.
        checkNotBatch();
        try {
            doOptimizeElement(element);
        } catch (Exception ex) {
            throw new StorageException("Erro na otimização do elemento '" + element.getName() + "'.", ex);
        }
    }

    /**
     * Get the server current date/time.
     *
     * @return
     */
    public final Date getCurrentDateTime() throws StorageException {
        checkOpen();
        try {
            // This is the storage server's clock, not the local JVM time.
            return doGetCurrentDateTime();
        } catch (Exception ex) {
            throw new StorageException("Erro na obtenção da data/hora corrente do armazenamento de dados.", ex);
        }
    }

    public final void clearSubset(Subset subset) throws StorageException {
        checkOpen();
        try {
            doClearSubset(subset);
        } catch (Exception ex) {
            throw new StorageException("Erro na remoção de todos os dados de '" + subset.getName() + "'.", ex);
        }
    }

    public final void addToSubset(Subset subset, Object keyValue) throws StorageException {
        checkOpen();
        try {
            // Adding to a subset registers a summary for the subset's underlying element.
            initSaveSummary(subset.getElement());
            doAddToSubset(subset, keyValue);
        } catch (Exception ex) {
            throw new StorageException("Erro na adição de dados em '" + subset.getName() + "'.", ex);
        }
    }

    /**
     * Like the other storage-level operations, needs a closed manager and stores the context first
     * so the hook can read it through getContext(). The driver's message is kept as the message of
     * the wrapper.
     */
    public void verify(ExecutionContext context) throws StorageException {
        checkNotOpen();
        this.context = context;
        try {
            doVerify();
        } catch (Exception ex) {
            throw new StorageException(ex.getMessage(), ex);
        }
    }

    /**
     * Start the execution of an embedded storage. This method must be called before the first access to the embedded
     * Storage.
     * 
     * This method will be called before the {@link #open(ExecutionContext)} method.
     */
    public void startEmbeddedStorage(ExecutionContext context) throws StorageException {
        // Per the contract this runs before open, which the not-open check enforces.
        checkNotOpen();
        this.context = context;
        try {
            doStartEmbeddedStorage();
        } catch (Exception ex) {
            throw new StorageException("Erro na inicialização do armazenamento de dados.", ex);
        }
    }

    /**
     * Shutdown an embedded storage.
     */
    public void shutdownEmbeddedStorage(ExecutionContext context) throws StorageException {
        checkNotOpen();
        this.context = context;
        try {
            doShutdownEmbeddedStorage();
        } catch (Exception ex) {
            throw new StorageException("Erro na parada do armazenamento de dados.", ex);
        }
    }

    /**
     * Initialize a new data storage. The initial data storage is created empty (zero) initialized.
     */
    public void createStorage(ExecutionContext context) throws StorageException {
        // Creates the storage empty. It must not be open.
        checkNotOpen();
        this.context = context;
        try {
            doCreateStorage();
        } catch (Exception ex) {
            throw new StorageException("Erro na criação do armazenamento de dados.", ex);
        }
    }

    /**
     * Removes the data storage.
     */
    public void removeStorage(ExecutionContext context) throws StorageException {
        checkNotOpen();
        this.context = context;
        try {
            doRemoveStorage();
        } catch (Exception ex) {
            throw new StorageException("Erro na remoção do armazenamento de dados.", ex);
        }
    }

    /**
     * Updates the name of the data storage.
     */
    public void updateStorageName(ExecutionContext context) throws StorageException {
        checkNotOpen();
        this.context = context;
        try {
            doUpdateStorageName();
        } catch (Exception ex) {
            throw new StorageException("Erro na atualização do nome do armazenamento.", ex);
        }
    }

    /**
     * Needs an open manager. Callers can test isBackupable() first to learn whether the driver
     * supports it.
     */
    public void backup(File backupDirectory) throws StorageException {
        checkOpen();
        try {
            doBackup(backupDirectory);
        } catch (Exception ex) {
            throw new StorageException("Erro no backup do armazenamento de dados do modelo.", ex);
        }
    }

    public boolean isBatch() {
        return this.batch;
    }

}
