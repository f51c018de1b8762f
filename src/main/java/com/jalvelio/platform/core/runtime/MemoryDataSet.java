/*
 * Stores field values in memory as a table whose rows are key values and whose columns are field
 * ids, with a cursor that marks the current row. moveTo(key) adds a key the first time it is seen
 * and places the cursor on it. next() walks the keys in the order they were first added. Reads and
 * writes of field values apply to the row under the cursor, and they require the set to be open
 * and the cursor placed on a row. keyValuesSet mirrors keyValuesList so that duplicate checks stay
 * cheap.
 */
package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryDataSet extends AbstractDataSet implements DataSet, Serializable {

	/**
	 * Maps each field id to a map from key value to field value. A field id gets an entry only
	 * after some row writes to it, and hasFieldOnAnyKey relies on that.
	 */
	private Map<String, Map<Object, Object>> fieldValues;

	private Set<Object> keyValuesSet;
	private List<Object> keyValuesList;

	/**
	 * Created lazily by next() or reset by moveToBeforeFirst(). Being transient, it is null again
	 * after deserialization.
	 */
	private transient Iterator<Object> keyValuesIterator;

	private transient Object currentKeyValue;

	public MemoryDataSet() {
		super();

		fieldValues = new HashMap<>();
		keyValuesSet = new HashSet<>();
		keyValuesList = new ArrayList<>();

		keyValuesIterator = null;
		currentKeyValue = null;
	}

	@Override
	public Object getKeyValue() {
		checkClosed();
		checkBeforeFirst();
		
		return currentKeyValue;
	}

	@Override
	public void setKeyValue(Object keyValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearCurrent() {
		checkClosed();
		
		// Drops the current row from every field map, from the duplicate set and, through the
		// iterator, from the ordered list. The current key must therefore be the one most recently
		// returned by next().
		for (Map<Object, Object> values : fieldValues.values()) {
			values.remove(currentKeyValue);
		}
		
		keyValuesSet.remove(currentKeyValue);	
		keyValuesIterator.remove();
		
		// Clearing the key means the row removed here is no longer current.
		currentKeyValue = null;
	}

	@Override
	public void clear() {
		checkClosed();
		
		fieldValues = new LinkedHashMap<>();
		keyValuesSet = new HashSet<>();
		keyValuesList = new ArrayList<>();

		keyValuesIterator = null;
		currentKeyValue = null;
	}

	public Object getFieldValue(String fieldId) {

		checkClosed();
		checkBeforeFirst();

		Map<Object, Object> values = fieldValues.get(fieldId);

		if (values != null) {
			return values.get(currentKeyValue);
		}

		return null;
	}

	public boolean hasFieldValue(String fieldId) {

		checkClosed();
		checkBeforeFirst();

		if (!fieldValues.containsKey(fieldId)) {
			return false;
		}

		return fieldValues.get(fieldId).containsKey(currentKeyValue);
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void moveToBeforeFirst() {
		checkClosed();
		
		// Restarting the iterator lets the next call to next() return the first key again.
		keyValuesIterator = keyValuesList.iterator();
		setBeforeFirst(true);
	}

	public void setFieldValue(String fieldId, FieldType fieldType, Object value)
			throws InvalidValueException {

		checkClosed();
		checkBeforeFirst();

		// The value is normalized for its field type before anything is stored, so a parse failure
		// leaves the row unchanged.
		value = FieldUtil.parseFieldValue(fieldType, value);

		Map<Object, Object> values = fieldValues.get(fieldId);

		// The per-field map is created on the first write to that field.
		if (values == null) {
			values = new HashMap<>();
			fieldValues.put(fieldId, values);
		}

		values.put(currentKeyValue, value);
	}
	
	@Override
	public Object getFieldValue(Field field) {
		return getFieldValue(field.getId());
	}

	@Override
	public void setFieldValue(Field field, Object value) throws InvalidValueException {
		setFieldValue(field.getId(), field.getFieldType(), value);
	}

	@Override
	public boolean hasFieldValue(Field field) {
		return hasFieldValue(field.getId());
	}

	@Override
	public boolean next() {

		checkClosed();
		
		// Creating the iterator on demand lets callers use next() without calling
		// moveToBeforeFirst() first.
		if (keyValuesIterator == null) {
			keyValuesIterator = keyValuesList.iterator();
		}

		if (keyValuesIterator.hasNext()) {
			currentKeyValue = keyValuesIterator.next();
			setBeforeFirst(false);

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void moveTo(Object key) {
		checkClosed();
		
		currentKeyValue = key;

		// A key seen for the first time is appended, so a later walk visits it after every older
		// key. A repeated key keeps its original position.
		if (!keyValuesSet.contains(currentKeyValue)) {
			keyValuesSet.add(currentKeyValue);
			keyValuesList.add(currentKeyValue);
		}

		setBeforeFirst(false);
	}

	public void moveTo(int index) throws IndexOutOfBoundsException {
		checkClosed();
		
		// Selects by position in insertion order without adding anything, and rejects indexes
		// outside 0..getDataCount()-1.
		currentKeyValue = keyValuesList.get(index);
		setBeforeFirst(false);
	}

	@Override
	protected boolean hasFieldOnAnyKey(Field field) {
		return fieldValues.containsKey(field.getId());
	}

	public int getDataCount() {
		checkClosed();
		
		return keyValuesList.size();
	}

	public void addData(Data data, ListMap<? extends Field> fields) {
		// Places the cursor on the row's key, adding it if it is new, then copies only the listed
		// fields into that row.
		moveTo(data.getKeyValue());

		for (Field field : fields) {
			setFieldValue(field, data.getFieldValue(field));
		}
	}


	public Set<String> getAvailableFieldIds() {
		// Returns the live key view of the field map rather than a copy.
		return fieldValues.keySet();
	}
}
