/*
 * Holds one element's field values in memory, in a hash map keyed by field id, and allows writes.
 * A child made for a nested element shares its parent's map and prefixes its ids with
 * getBaseFieldId(), so a parent and its children all write into one store. The key value is kept
 * in its own field and also in the map under getBaseId(). Each accessor calls checkClosed first,
 * so the data cannot be used after close().
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.util.InvalidValueException;

import java.util.HashMap;

public class MemoryElementData extends AbstractElementData implements ElementData {

    /**
     * Maps each field id, prefixed on children, to its parsed value; a child shares this map with
     * its parent.
     */
    private HashMap<String, Object> fieldValues;
    /**
     * Caches field id to prefixed id; it is null on top-level instances, which use the raw field
     * id.
     */
    private HashMap<String, String> baseFieldsIdMap;
    private Object keyValue;

    public MemoryElementData(Element element) {
        super(element);
        this.fieldValues = new HashMap<>();
        this.keyValue = null;
        this.baseFieldsIdMap = null;
    }

    /**
     * Copies every available field and the key value of the given data; each value goes through
     * setFieldValue and is parsed again.
     */
    public MemoryElementData(ElementData elementData) {
        this(elementData.getElement());
        loadFrom(elementData);
    }

    /**
     * Child constructor: the given map is shared, not copied, and a prefix cache is created so
     * that ids get the base prefix.
     */
    protected MemoryElementData(Element element, HashMap<String, Object> fieldValues) {
        super(element);
        this.fieldValues = fieldValues;
        this.keyValue = null;
        this.baseFieldsIdMap = new HashMap<>();
    }

    public void loadFrom(ElementData elementData) {
        clear();
        for (Field field : elementData.getAvailableFields()) {
            setFieldValue(field, elementData.getFieldValue(field));
        }
        setKeyValue(elementData.getKeyValue());
    }

    @Override
    public void close() {
        keyValue = null;
        fieldValues = null;
        baseFieldsIdMap = null;
        super.close();
    }

    @Override
    public Object getKeyValue() {
        checkClosed();
        return keyValue;
    }

    @Override
    public void setKeyValue(Object keyValue) {
        checkClosed();
        this.keyValue = keyValue;
        // The key is also stored in the map under getBaseId(), so it sits beside the field values.
        fieldValues.put(getBaseId(), keyValue);
    }

    /**
     * If getBaseFieldId() returned "a." and the field id were "name", a child would use and cache
     * "a.name"; a top-level instance would use "name".
     */
    protected String getFieldId(Field field) {
        if (baseFieldsIdMap != null) {
            String fieldId = baseFieldsIdMap.get(field.getId());
            if (fieldId == null) {
                fieldId = getBaseFieldId() + field.getId();
                baseFieldsIdMap.put(field.getId(), fieldId);
            }
            return fieldId;
        } else {
            return field.getId();
        }
    }

    @Override
    public Object getFieldValue(Field field) {
        checkClosed();
        return fieldValues.get(getFieldId(field));
    }

    @Override
    public void setFieldValue(Field field, Object value) throws InvalidValueException {
        checkClosed();

        // The value is parsed by field type before it is stored; if parsing throws
        // InvalidValueException, the map stays unchanged.
        Object parsedValue = ElementFieldUtil.parseFieldValue((ElementField) field, value);

        fieldValues.put(getFieldId(field), parsedValue);
    }

    @Override
    public boolean hasFieldValue(Field field) {
        checkClosed();
        return fieldValues.containsKey(getBaseFieldId() + field.getId());
    }

    @Override
    protected AbstractElementData newChildInstance(Element element) {
        return new MemoryElementData(element, fieldValues);
    }

    @Override
    public void clear() {
        checkClosed();
        // The cleared map is the one a child shares with its parent, so clearing either one
        // empties both.
        fieldValues.clear();
        if (baseFieldsIdMap != null) {
            baseFieldsIdMap.clear();
        }
        keyValue = null;
        super.clearAvailableInfoCache();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

}
