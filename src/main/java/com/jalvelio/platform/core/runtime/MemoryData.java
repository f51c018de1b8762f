/*
 * Keeps one row of data in memory: a key value and a map from field id to value. The Field-based
 * methods forward to the id-based ones, and values are converted with FieldUtil.parseFieldValue
 * for the field type before being stored. close drops the map and the key. After that, the
 * id-based accessors, the key accessors and clear throw IllegalStateException through checkClosed.
 */
package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.util.InvalidValueException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class MemoryData extends AbstractData implements Data, Serializable {

	private HashMap<String, Object> fieldValues;
	private Object keyValue; 
	
	public MemoryData() {
		this.fieldValues = new HashMap<>();
		this.keyValue = null;
	}
	
	/**
	 * The copy gets its own map but shares the key and value objects, so mutable values are shared
	 * by both rows.
	 */
	public MemoryData(MemoryData memoryData) {
		this.fieldValues = new HashMap<>(memoryData.fieldValues);
		this.keyValue = memoryData.keyValue;
	}

	@Override
	public void close() {
		this.keyValue = null;
		this.fieldValues = null;
		setClosed(true);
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
		
	}
	
	public Object getFieldValue(String fieldId) {
		
		checkClosed();
		
		return fieldValues.get(fieldId);
		
	}
	
	public void setFieldValue(String fieldId, FieldType fieldType, Object value)
	throws InvalidValueException {

		checkClosed();
		
		// O valor é convertido para o tipo do campo antes de ser armazenado.
		Object parsedValue = FieldUtil.parseFieldValue(fieldType, value);
	
		fieldValues.put(fieldId, parsedValue);
		
	}
	
	/**
	 * Checks for the id rather than for a non-null value, so a field set to null still counts as
	 * present.
	 */
	public boolean hasFieldValue(String fieldId) {
		
		checkClosed();
		
		return fieldValues.containsKey(fieldId);
		
	}

	@Override
	public Object getFieldValue(Field field) {
		return getFieldValue(field.getId());
	}

	@Override
	public void setFieldValue(Field field, Object value) {
		setFieldValue(field.getId(), field.getFieldType(), value);
	}

	@Override
	public boolean hasFieldValue(Field field) {
		return hasFieldValue(field.getId());
	}
	
	@Override
	public void clear() {
		
		checkClosed();
		
		fieldValues.clear();
		keyValue = null;
		
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	/**
	 * Returns the map's live key set, so removing an id from it also removes that field's value.
	 */
	public Set<String> getAvailableFieldIds() {
		return fieldValues.keySet();
	}
	
}
