/*
 * Copies the rows of another ElementDataSet into memory and serves them back read-only, either
 * through a cursor or by row index. populate reads the source once, applying the filter if one is
 * set. For each row it stores the key, an array of field values in the source's field order, a
 * key-to-row map and a field-id-to-column map. populateAsync runs the same populate on a new
 * thread, reports progress through a PopulateListener, and can be stopped with
 * cancelPopulateAsync. Every write method throws UnsupportedOperationException.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReadOnlyMemoryElementDataSet extends AbstractElementDataSet implements ElementDataSet {	
	/**
	 * Receives progress from populate. populated gets the number of rows added since its last
	 * call, completed follows the last row or an empty source, and error gets an exception caught
	 * by AsyncPopulator.
	 */
	public interface PopulateListener {
		public void populated(int count);
		public void completed();
		public void error(Exception e);	
	}
	
	/**
	 * Runs populate on the thread started by populateAsync, then closes the source data set. An
	 * exception from either step is passed to listener.error.
	 */
	private class AsyncPopulator implements Runnable {
		private ElementDataSet elementDataSet;
		private PopulateListener listener;
		/**
		 * Rows per populated call; with 1 the listener hears about every stored row.
		 */
		int notifyInterval;
		
		public AsyncPopulator(ElementDataSet elementDataSet, PopulateListener listener, int notifyInterval) {
			this.elementDataSet = elementDataSet;
			this.listener = listener;
			this.notifyInterval = notifyInterval;
		}
		
		@Override
		public void run() {
			try {
				populate(this.elementDataSet, this.listener, this.notifyInterval);
				this.elementDataSet.close();
			} catch(Exception ex) {
				this.listener.error(ex);
			}
		}
	}
	
	/**
	 * Starting capacity of the row list, so up to 5000 stored rows fit without the list regrowing.
	 */
	private static final int INITIAL_CAPACITY = 5000;
	
	/**
	 * One Object[] per stored row, with columns in the order returned by the source's
	 * getAvailableFields.
	 */
	private List<Object[]> fieldValues;
	private List<Object> keys;
	/**
	 * Maps each key to its row index. A duplicate key maps to its last row, while keys keeps every
	 * occurrence.
	 */
	private Map<Object, Integer> keysToIndex;
	/**
	 * Maps a field id to its column in every row array.
	 */
	private Map<String, Integer> fieldIdsToIndex;
	/**
	 * Cursor row; -1 means before the first row.
	 */
	private int currentKeyIndex;
	/**
	 * Marked volatile so threads reading the set see the counts written by the populating thread.
	 */
	private volatile int fieldCount;
	private volatile int dataCount;	
	/**
	 * Set once by populateAsync; while it is non-null, a further populateAsync call throws.
	 */
	private Thread asyncPopulatorThread;
	
	public ReadOnlyMemoryElementDataSet(Element element) {
		super(element);
		init();
	}
	
	public ReadOnlyMemoryElementDataSet(Element element, Filter filter) {
		super(element, filter);
		init();
	}
	
	public ReadOnlyMemoryElementDataSet(ElementDataSet elementDataSet) {
		this(elementDataSet, null);
	}
	
	/**
	 * Fills the set at once from elementDataSet, applying filter while copying.
	 */
	public ReadOnlyMemoryElementDataSet(ElementDataSet elementDataSet, Filter filter) {
		super(elementDataSet.getElement(), filter);
		init();
		this.populate(elementDataSet);
	}
	
	private void init() {
		// populateAsync appends rows from another thread, so the row, key and lookup collections are synchronized.
		this.fieldValues = Collections.synchronizedList(new ArrayList<Object[]>(INITIAL_CAPACITY));
		this.keys = Collections.synchronizedList(new ArrayList<Object>());
		this.keysToIndex = Collections.synchronizedMap(new HashMap<Object, Integer>());
		this.fieldIdsToIndex = Collections.synchronizedMap(new HashMap<String, Integer>());
		this.currentKeyIndex = -1;
		this.fieldCount = 0;
		this.dataCount = 0;
		this.asyncPopulatorThread = null;
	}
	
	public void populate(ElementDataSet elementDataSet) {
		populate(elementDataSet, null, 1);			
	}
	
	/**
	 * Requires both sets to share one Element, then reads the source from its next row to its end.
	 * The column layout is taken after the first next(), so a source with no rows leaves
	 * fieldCount at 0.
	 */
	private void populate(ElementDataSet elementDataSet, PopulateListener listener, int notifyInterval) {
		checkClosed();
		
		if(!getElement().equals(elementDataSet.getElement())) {
			throw new IllegalArgumentException("The elementDataSet has the wrong Element. Required: " + getElement().getName() + ", Found: " + elementDataSet.getElement().getName());
		}		
		
		// dataCount restarts at zero, and rows, keys and lookup maps are cleared here.
		dataCount = 0;
		fieldCount = 0;
		fieldValues.clear();
		keys.clear();
		keysToIndex.clear();
		fieldIdsToIndex.clear();
		// An empty source only reports completed to the listener.
		if(elementDataSet.next()) {
			int notifyCount = 0;
			
			List<? extends ElementField> availableFields = elementDataSet.getAvailableFields();
			fieldCount = availableFields.size();
			for(int i = 0; i < fieldCount; i++) {
				fieldIdsToIndex.put(availableFields.get(i).getId(), i);
			}
			
			// skip changes only while filtering is on, so without a filter every row is stored.
			boolean skip = false;
			do {
				if(isFiltered()) {
					skip = !evaluateFilters(elementDataSet);
				}
					
				if(!skip) {
					Object keyValue = elementDataSet.getKeyValue();				
					// The row index is dataCount before it is incremented, so keys, keysToIndex
					// and fieldValues stay aligned by index.
					keysToIndex.put(keyValue, dataCount);
					keys.add(keyValue);
			    
					Object[] valueArray = new Object[fieldCount];
					for(int i = 0; i < fieldCount; i++) {
						ElementField field = availableFields.get(i);
						elementDataSet.getFieldValue(field);
						valueArray[i] = elementDataSet.getFieldValue(field);
					}
					
					fieldValues.add(valueArray);
					dataCount++;
					
					// Example with notifyInterval 3 and 7 stored rows: populated(3) is called
					// twice inside the loop, then populated(1) after it, then completed.
					if(listener !=  null) {
						notifyCount += 1;
						if(notifyCount >= notifyInterval) {
							listener.populated(notifyCount);
							notifyCount = 0;
						}
					}
				}
			} while(elementDataSet.next() && !Thread.interrupted());			
			
			if(listener != null) {
				if(notifyCount > 0) {
					listener.populated(notifyCount);
					notifyCount = 0;
				}
				
				listener.completed();
			}
		} else if(listener != null) {
			listener.completed();
		}
	}
	
	 /** 
	 * Populate from the given ElementDataSet in background thread.
	 * 
	 * @param elementDataSet
	 */
	public void populateAsync(ElementDataSet elementDataSet) {
		populateAsync(elementDataSet, null, 1);
	}
	
	 /** 
	 * Populate from the given ElementDataSet in background thread.
	 * 
	 * @param elementDataSet
	 * @param listener
	 * @param notifyInterval: Interval between notification to listener
	 */
	public void populateAsync(ElementDataSet elementDataSet, PopulateListener listener, int notifyInterval) {
		checkClosed();
		// Only one background populate is allowed per instance, even after the first has finished.
		if(this.asyncPopulatorThread != null) {
			throw new IllegalStateException("The data set can be async populated only once.");
		}
		
		// The thread starts at once and this method returns without waiting, so readers can see
		// dataCount grow while it runs.
		this.asyncPopulatorThread = new Thread(new AsyncPopulator(elementDataSet, listener, notifyInterval));
		this.asyncPopulatorThread.start();
	}
	
	/**
	 * Cancel the async populateAsync operation
	 */
	public void cancelPopulateAsync() {
		if(this.asyncPopulatorThread != null) {
			// The interrupt ends populate's loop after the next source row is read. Rows already
			// stored stay, and the listener still gets completed.
			this.asyncPopulatorThread.interrupt();		
		}
	}
 
	public void close() {
		this.fieldValues.clear();
		this.fieldValues = null;		
		this.keysToIndex = null;
		this.fieldIdsToIndex = null;
		this.keys = null;
		this.currentKeyIndex = -1;
		
		super.close();
 	}
 
	/**
	 * Moves the cursor to the row stored for key. An unknown key throws and leaves the cursor
	 * unchanged.
	 */
	public void moveTo(Object key) {
		checkClosed();
		
		Integer index = this.keysToIndex.get(key);
		if(index != null) {
			this.currentKeyIndex = index.intValue();
			setBeforeFirst(false);
		} else {
			throw new IllegalArgumentException("There is no data for this key.");
		}
	}
	
	public void moveTo(int index) throws IndexOutOfBoundsException {
		checkClosed();
		if(index > dataCount) {
			throw new IndexOutOfBoundsException("The index " + index + " is out of bounds (Max = " + dataCount + ").");
		}
		
		// Sets the cursor directly, without evaluating filters.
		this.currentKeyIndex = index;
		setBeforeFirst(false);		
	}
	
	public void clear() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	public void clearCurrent() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	public void moveToBeforeFirst() {
		checkClosed();
		currentKeyIndex = -1;
		setBeforeFirst(true);
	}

	/**
	 * Advances to the next stored row that passes evaluateFilters, so filtering applies again when
	 * reading. Example: with dataCount 3 and the cursor at -1, it tries rows 0, 1 and 2 in turn.
	 * If none passes it returns false, with the cursor left at 2.
	 */
	public boolean next() {
		checkClosed();
		
		boolean skip = true;
		while(currentKeyIndex < dataCount - 1) {
			currentKeyIndex++;
			skip = !evaluateFilters();
			if(!skip) {
		    	setBeforeFirst(false);
				return true;
			}
		}
		
		return false;		
	}

	public Object getKeyValue() {
		checkClosed();
		checkBeforeFirst();
		return keys.get(currentKeyIndex);
	}
	
	public void setKeyValue(Object keyValue) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Finds the column by field id; a field the source did not provide yields null instead of an
	 * error.
	 */
	public Object getFieldValue(Field field) {
		checkClosed();
		checkBeforeFirst();

		Object value = null;		
		Integer fieldIndex = fieldIdsToIndex.get(field.getId());
		if(fieldIndex != null) {
			value = fieldValues.get(currentKeyIndex)[fieldIndex.intValue()];
		}
		
		return value;		
	}
	
	public Object getFieldValue(int fieldIndex) throws IndexOutOfBoundsException {
		checkClosed();
		checkBeforeFirst();
		return fieldValues.get(currentKeyIndex)[fieldIndex];
	}
	
	/**
	 * Random access by row index; it ignores and does not move the cursor.
	 */
	public Object getValueAt(int dataIndex, Field field) throws IndexOutOfBoundsException {
		checkClosed();
		Integer fieldIndex = fieldIdsToIndex.get(field.getId());
		
		return fieldValues.get(dataIndex)[fieldIndex.intValue()];
	}
	
	public Object getValueAt(int dataIndex, int fieldIndex) throws IndexOutOfBoundsException {
		checkClosed();
		return fieldValues.get(dataIndex)[fieldIndex];
	}
	
	public int getFieldCount() {
		checkClosed();
		return fieldCount;
	}

	public void setFieldValue(Field field, Object value) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	public boolean hasFieldValue(Field field) {
		checkClosed();
		Integer fieldIndex = fieldIdsToIndex.get(field.getId());
		return fieldIndex != null;
	}

	/**
	 * Every row shares one column layout, so a field id found in the map holds for all keys.
	 */
	@Override
	protected boolean hasFieldOnAnyKey(ElementField field) {
		Integer fieldIndex = this.fieldIdsToIndex.get(field.getId());
		return fieldIndex != null;
	}

	@Override
	protected AbstractElementData newChildInstance(Element element) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Counts the rows stored after populate's filtering, not the rows the source had.
	 */
	public int getDataCount() {
		checkClosed();
		return dataCount;
	}		
	
	public boolean isReadOnly() {
		return true;
	}	
}
