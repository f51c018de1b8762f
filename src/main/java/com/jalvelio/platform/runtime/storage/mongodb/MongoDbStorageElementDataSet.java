/*
 * Gives forward-only iteration over one element's records read from MongoDB. Records come either
 * from a cursor of documents or from an iterator of ObjectIds, each loaded by the storage manager.
 * Each next() loads a record into a single shared MemoryElementData, computes the requested
 * dynamic fields, applies the filters, and skips records that fail them. The field accessors read
 * and write that buffer and require the set to be open and positioned on a record. Moving to a
 * key, rewinding, changing the key and clearing the set are unsupported. close() closes the cursor
 * and clears the buffer.
 */
package com.jalvelio.platform.runtime.storage.mongodb;

import com.mongodb.client.MongoCursor;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.element.AbstractElementData;
import com.jalvelio.platform.runtime.element.AbstractElementDataSet;
import com.jalvelio.platform.runtime.element.DynamicFieldManager;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * <tt>ElementSet</tt> para um <tt>MongoDbStorage</tt>.
 */
final class MongoDbStorageElementDataSet extends AbstractElementDataSet implements ElementDataSet {

    private final static Logger logger = Logger.getLogger(MongoDbStorageElementDataSet.class.getName());

    /**
     * Each public constructor sets exactly one of cursor or idsIterator; moveToNext uses the
     * cursor whenever it is non-null.
     */
    private MongoCursor<Document> cursor;
    private Iterator<Object> idsIterator;
    /**
     * One buffer reused for every record; each next() overwrites it, so values from the previous
     * record do not survive.
     */
    private MemoryElementData data;
    /**
     * Managers for the dynamic fields requested by the query, evaluated in this order on each
     * record.
     */
    private List<DynamicFieldManager> dynamicFieldManagers;
    private MongoDbStorageManager.FieldTree fieldTree;
    private MongoDbStorageManager storageManager;

    /**
     * Cria uma nova instância de <tt>MongoDbStorageElementDataSet</tt>.
     * 
     * @param fieldTree
     *            <tt>FieldTree</tt> associado à consulta.
     * @param dynamicFields
     *            <tt>ListMap</tt> com os campos dinâmicos da consulta.
     * @param filters
     *            Filtros a aplicar ao <tt>ElementSet</tt>.
     * @param cursor
     *            <tt>MongoCursor</tt> com os documentos da consulta.
     * @param storageManager
     *            <tt>MongoDbStorageManager</tt> associado ao <tt>ElementSet</tt>.
     */
    public MongoDbStorageElementDataSet(MongoDbStorageManager.FieldTree fieldTree, ListMap<DynamicField> dynamicFields, ListMap<Filter> filters, MongoCursor<Document> cursor,
            MongoDbStorageManager storageManager) {
        this(fieldTree, dynamicFields, filters, cursor, null, storageManager);
    }

    /**
     * Cria uma nova instância de <tt>MongoDbStorageElementDataSet</tt>.
     * 
     * @param fieldTree
     *            <tt>FieldTree</tt> associado à consulta.
     * @param dynamicFields
     *            <tt>ListMap</tt> com os campos dinâmicos da consulta.
     * @param filters
     *            Filtros a aplicar ao <tt>ElementSet</tt>.
     * @param idsIterator
     *            <tt>Iterator</tt> contendo a lista de ids a serem recuperados.
     * @param storageManager
     *            <tt>MongoDbStorageManager</tt> associado ao <tt>ElementSet</tt>.
     */
    public MongoDbStorageElementDataSet(MongoDbStorageManager.FieldTree fieldTree, ListMap<DynamicField> dynamicFields, ListMap<Filter> filters, Iterator<Object> idsIterator, MongoDbStorageManager storageManager) {
        this(fieldTree, dynamicFields, filters,  null, idsIterator, storageManager);
    }

    /**
     * Cria uma nova instância de <tt>MongoDbStorageElementDataSet</tt>.
     * 
     * @param fieldTree
     *            <tt>FieldTree</tt> associado à consulta.
     * @param dynamicFields
     *            <tt>ListMap</tt> com os campos dinâmicos da consulta.
     * @param filters
     *            Filtros a aplicar ao <tt>ElementSet</tt>.
     * @param cursor
     *            <tt>MongoCursor</tt> com os documentos da consulta.
     * @param idsIterator
     *            <tt>Iterator</tt> contendo a lista de ids a serem recuperados.
     * @param storageManager
     *            <tt>MongoDbStorageManager</tt> associado ao <tt>ElementSet</tt>.
     */
    private MongoDbStorageElementDataSet(MongoDbStorageManager.FieldTree fieldTree, ListMap<DynamicField> dynamicFields, ListMap<Filter> filters, MongoCursor<Document> cursor, Iterator<Object> idsIterator,
            MongoDbStorageManager storageManager) {
        // The element comes from the field tree, which also describes which fields to fill from
        // each document.
        super(fieldTree.getElement(), filters);

        this.fieldTree = fieldTree;
        this.storageManager = storageManager;

        this.cursor = cursor;
        this.idsIterator = idsIterator;

        this.data = new MemoryElementData(this.getElement());

        // Obtém os gerenciadores dos campos dinâmicos cujas expressões foram referenciadas na
        // consulta executada

        dynamicFieldManagers = new ArrayList<>();

        // Keeps the element's dynamic fields whose ids appear in dynamicFields; the order follows
        // the element's fields, and ids the element lacks are ignored.
        for (ElementField field : this.getElement().getFields(Element.FieldScope.ALL, DynamicField.class)) {
            if (dynamicFields.containsId(field.getId())) {
                DynamicField dynamicField = (DynamicField) field;
                // The manager is created by the factory from the field and the "Manager" suffix,
                // then cast.
                DynamicFieldManager dynamicFieldManager = (DynamicFieldManager) ManagerFactory.newInstance(dynamicField, "Manager");
                dynamicFieldManagers.add(dynamicFieldManager);
            }
        }
    }

    @Override
    public void moveTo(Object key) throws UnsupportedOperationException {
        // Forward-only: records can only be reached through next().
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    @Override
    public void moveToBeforeFirst() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasFieldValue(Field field) {
        // The value comes from the buffer filled by the last successful next(); it is checked that
        // the set is open and positioned first.
        this.checkClosed();
        this.checkBeforeFirst();

        return data.hasFieldValue(field);
    }

    @Override
    protected boolean hasFieldOnAnyKey(ElementField field) {
        // No open or position checks here; the answer reflects only the current buffer.
        return data.hasFieldValue(field);
    }

    @Override
    public void setFieldValue(Field field, Object value) {
        this.checkClosed();
        this.checkBeforeFirst();

        // Changes only the in-memory buffer; nothing here writes the value back to MongoDB.
        data.setFieldValue(field, value);
    }

    @Override
    public Object getFieldValue(Field field) {
        this.checkClosed();
        this.checkBeforeFirst();

        return data.getFieldValue(field);
    }

    @Override
    public Object getKeyValue() {
        this.checkClosed();
        this.checkBeforeFirst();

        return data.getKeyValue();
    }

    /**
     * @throws UnsupportedOperationException
     */
    @Override
    public void setKeyValue(Object keyValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Loads the next record into the buffer, with the key set before the fill. The cursor path
     * fills from the document already read; the id path asks the storage manager to fetch the
     * record by id. Returns false when the source is exhausted.
     */
    private boolean moveToNext() {
        if (cursor != null) {
            if (cursor.hasNext()) {
                Document doc = cursor.next();
                // The document's _id is read as an ObjectId and becomes the record key.
                ObjectId id = doc.getObjectId("_id");
                data.setKeyValue(id);
                storageManager.fillElementDataFromDoc(data, fieldTree, doc);
                return true;
            }
        }
        else {
            if (idsIterator.hasNext()) {
                // Ids must be ObjectIds, or this cast throws.
                ObjectId id = (ObjectId) idsIterator.next();
                data.setKeyValue(id);
                storageManager.fillElementData(getElement(), data, fieldTree, id);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean next() {
        this.checkClosed();

        boolean skip = true;

        try {
            do {
                if (moveToNext()) {

                    // Marked as positioned before dynamic evaluation, because evaluate(this) reads
                    // values through this set's accessors, which check the position.
                    this.setBeforeFirst(false);

                    for (DynamicFieldManager<DynamicField> dynamicFieldManager : dynamicFieldManagers) {
                        try {
                            // Each value is stored in the buffer straight away, so managers later
                            // in the list and the filters can see it.
                            Object value = dynamicFieldManager.evaluate(this);
                            data.setFieldValue(dynamicFieldManager.getNode(), value);
                        }
                        catch (Exception ex) {
                            throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementDataSet.MESSAGE_ERROR_CALCULATING_DYNAMIC_VALUE", dynamicFieldManager.getNode().getName()), ex);
                        }
                    }
                    // A record that fails the filters is skipped, and the loop reads the next one
                    // until a record passes or the source runs out.
                    skip = !evaluateFilters();
                }
                else {
                    // When the source is exhausted, the buffer is emptied and false is returned.
                    data.clear();
                    return false;
                }
            }
            while (skip);
        }
        catch (Exception ex) {
            // Any failure, including the wrapped dynamic-value error, is wrapped again with the
            // read-error message.
            throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementDataSet.MESSAGE_ERROR_READING_NEXT_RECORD"), ex);
        }
        return true;
    }

    @Override
    public void close() {
        // A second close does nothing.
        if (!this.isClosed()) {

            try {
                if (cursor != null) {
                    // A failure to close the cursor is logged rather than thrown, so the buffer is
                    // still cleared and super.close() still runs.
                    cursor.close();
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing cursor.", ex);
            }

            data.clear();

            cursor = null;
            idsIterator = null;

            super.close();
        }
    }

    @Override
    protected AbstractElementData newChildInstance(Element element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearCurrent() {
        this.checkClosed();
        this.checkBeforeFirst();

        // Empties the current record; the superclass's cached availability info is then cleared so
        // it is not computed from the old values.
        this.data.clear();

        super.clearAvailableInfoCache();
    }

    @Override
    public void clear() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * @return false.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

}
