/*
 * Keeps an in-memory, writable set of rows for one element. Each field maps key values to parsed
 * values. Keys are kept in insertion order in a list, with a set beside it for duplicate checks.
 * moveTo(key) adds a new key or selects an existing row, setFieldValue writes to the current key,
 * and next() walks the list with an iterator, skipping rows that evaluateFilters rejects.
 * addAllData and addData copy rows from another source of the same element.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.InvalidValueException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemoryElementDataSet extends AbstractElementDataSet implements ElementDataSet {

    /**
     * Maps field id to (key value to parsed value); a field missing here has no value in any row.
     */
    private Map<String, HashMap<Object, Object>> fieldValues;
    /**
     * Mirrors keyValuesList for fast membership checks; both must change together.
     */
    private Set<Object> keyValuesSet;
    private List<Object> keyValuesList;
    /**
     * Cursor over keyValuesList used by next(); it stays null until next() or moveToBeforeFirst()
     * creates it.
     */
    private Iterator<Object> keyValuesIterator;
    private Object currentKeyValue;

    public MemoryElementDataSet(Element element) {
        super(element);
        init();
    }

    public MemoryElementDataSet(Element element, Filter filter) {
        super(element, filter);
        init();
    }

    public MemoryElementDataSet(ElementDataSet elementDataSet) {
        this(elementDataSet, null);
    }

    public MemoryElementDataSet(ElementDataSet elementDataSet, Filter filter) {
        this(elementDataSet.getElement(), filter);
        // Because a filter was set, addAllData checks isFiltered and skips the source rows the
        // filter rejects.
        addAllData(elementDataSet);
    }

    private void init() {
        fieldValues = new HashMap<>();
        keyValuesSet = new HashSet<>();
        keyValuesList = new ArrayList<>();
        keyValuesIterator = null;
        currentKeyValue = null;
    }

    public void addAllData(ElementDataSet elementDataSet) {
        checkClosed();
        if (!getElement().equals(elementDataSet.getElement())) {
            throw new IllegalArgumentException("The elementDataSet has the wrong Element. Required: " + getElement().getName() + ", Found: " + elementDataSet.getElement().getName());
        }
        // skip is reassigned only when a filter is set; without one it stays false and every row
        // is copied.
        boolean skip = false;
        while (elementDataSet.next()) {
            if (isFiltered()) {
                skip = !evaluateFilters(elementDataSet);
            }
            if (!skip) {
                // Selecting the source key adds the row if it is new; an existing row is
                // overwritten field by field, and its other fields are kept.
                moveTo(elementDataSet.getKeyValue());
                for (ElementField field : elementDataSet.getAvailableFields()) {
                    setFieldValue(field, elementDataSet.getFieldValue(field));
                }
            }
        }
    }

    public void addData(ElementData elementData) {
        checkClosed();
        if (!getElement().equals(elementData.getElement())) {
            throw new IllegalArgumentException("The elementDataSet has the wrong Element. Required: " + getElement().getName() + ", Found: " + elementData.getElement().getName());
        }
        // Unlike addAllData, no filter is applied to this single row.
        moveTo(elementData.getKeyValue());
        for (ElementField field : elementData.getAvailableFields()) {
            setFieldValue(field, elementData.getFieldValue(field));
        }
    }

    @Override
    public void close() {
        fieldValues = null;
        keyValuesSet = null;
        keyValuesList = null;
        keyValuesIterator = null;
        currentKeyValue = null;
        super.close();
    }

    @Override
    public void moveTo(Object key) {
        checkClosed();
        currentKeyValue = key;
        // A repeated key keeps its first position, so the row order is the order of first
        // insertion.
        if (!keyValuesSet.contains(currentKeyValue)) {
            keyValuesSet.add(currentKeyValue);
            keyValuesList.add(currentKeyValue);
        }
        setBeforeFirst(false);
    }

    public void moveTo(int index) throws IndexOutOfBoundsException {
        checkClosed();
        // The index follows keyValuesList order; an index outside 0..size-1 makes the list throw
        // IndexOutOfBoundsException.
        currentKeyValue = keyValuesList.get(index);
        setBeforeFirst(false);
    }

    @Override
    public void clearCurrent() {
        checkClosed();
        // Removes the row from every field map and from the key set, then from the list through
        // the iterator. The current row must therefore have come from next(), which keeps
        // iteration valid afterwards.
        for (HashMap<Object, Object> values : fieldValues.values()) {
            values.remove(currentKeyValue);
        }
        keyValuesSet.remove(currentKeyValue);
        keyValuesIterator.remove();
        super.clearAvailableInfoCache();
    }

    @Override
    public void clear() {
        checkClosed();
        // New collections are created instead of clearing the old ones, so a set returned earlier
        // by getKeyValuesSet keeps its contents.
        fieldValues = new HashMap<>();
        keyValuesSet = new HashSet<>();
        keyValuesList = new ArrayList<>();
        keyValuesIterator = null;
        currentKeyValue = null;
        super.clearAvailableInfoCache();
    }

    @Override
    public void moveToBeforeFirst() {
        checkClosed();
        // A fresh iterator restarts iteration from the first key.
        keyValuesIterator = keyValuesList.iterator();
        setBeforeFirst(true);
    }

    @Override
    public boolean next() {
        checkClosed();
        if (keyValuesIterator == null) {
            // The first call to next() without moveToBeforeFirst starts from the first key. Adding
            // a new key with moveTo(key) while this iterator is live makes its next call throw
            // ConcurrentModificationException.
            keyValuesIterator = keyValuesList.iterator();
        }
        boolean skip = true;
        while (keyValuesIterator.hasNext()) {
            currentKeyValue = keyValuesIterator.next();
            // Rows the filters reject are passed over; false is returned once the list is used up.
            skip = !evaluateFilters();
            if (!skip) {
                setBeforeFirst(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getKeyValue() {
        checkClosed();
        checkBeforeFirst();
        return currentKeyValue;
    }

    @Override
    public void setKeyValue(Object keyValue) throws UnsupportedOperationException {
        // Keys are set only through moveTo(key); the current row's key cannot be changed in place.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getFieldValue(Field field) {
        checkClosed();
        checkBeforeFirst();

        // Returns null both when no row ever had this field and when this row lacks it;
        // hasFieldValue tells these apart from a stored null.
        HashMap<Object, Object> values = fieldValues.get(field.getId());
        if (values != null) {
            return values.get(currentKeyValue);
        } else {
            return null;
        }
    }

    public int getFieldCount() {
        checkClosed();
        checkBeforeFirst();
        return getAvailableFields().size();
    }

    @Override
    public void setFieldValue(Field field, Object value) throws InvalidValueException {
        checkClosed();
        checkBeforeFirst();

        Object parsedValue = ElementFieldUtil.parseFieldValue((ElementField) field, value);

        HashMap<Object, Object> values = fieldValues.get(field.getId());
        // The per-field map is created on the first write to that field.
        if (values == null) {
            values = new HashMap<>();
            fieldValues.put(field.getId(), values);
        }

        values.put(currentKeyValue, parsedValue);
    }

    @Override
    public boolean hasFieldValue(Field field) {
        checkClosed();
        checkBeforeFirst();
        if (!fieldValues.containsKey(field.getId())) {
            return false;
        }
        return fieldValues.get(field.getId()).containsKey(currentKeyValue);
    }

    @Override
    protected boolean hasFieldOnAnyKey(ElementField field) {
        // Stays true after the rows holding the field are removed by clearCurrent, because empty
        // per-field maps are kept; only clear() resets it.
        return fieldValues.containsKey(field.getId());
    }

    @Override
    protected AbstractElementData newChildInstance(Element element) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public int getDataCount() {
        checkClosed();
        // Counts every key added, whatever the filters.
        return keyValuesList.size();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    public Set<Object> getKeyValuesSet() {
        // Returns the live set itself, so changes made through it do not reach keyValuesList.
        return keyValuesSet;
    }

}
