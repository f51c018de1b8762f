/*
 * Holds element records as rows for a Swing table: each row is a Record of field values plus a key
 * value, stored in a large object cache under its insertion index, while a small cache holds the
 * key values for lookups. Records arrive either at once from load, or in batches from a
 * SwingWorker started by startLoad that polls the engine service session until its last batch or a
 * cancel. Batch inserts and dispose share the cacheSync lock, and the worker reports progress,
 * errors, cancel and success through a DataLoadCallback. Column 0 has no data, and columns 1 to n
 * show the requested fields in fieldIds order.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.Browser;
import com.jalvelio.platform.app.ui.edit.NodeTableModelUtil;
import com.jalvelio.platform.app.ui.util.table.DataLoadCallback;
import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.FieldValuesSessionConfig;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model for displaying values of fields of element records.
 */
class ObjectCachedFieldValuesTableModel extends AbstractTableModel implements TableModel {

	private static final Logger logger = Logger.getLogger(ObjectCachedFieldValuesTableModel.class.getName());
	/**
	 * Serializable so it can be stored in the object cache; fieldValues follows fieldIds order.
	 */
	private static class Record implements Serializable {

		Object[] fieldValues;
		Object keyValue;
	}

	private final EngineService service;

	private final List<String> fieldIds;
	private final Element element;
	/**
	 * Maps Integer row index to Record; null before the first load and after dispose.
	 */
	private ObjectCache cache;

	private int columnCount;
	private String[] columnNames;
	private Class<?>[] columnClasses;
	private ElementField[] fields;

	/**
	 * Rows visible to the table; it can trail cache.size() during a background load until process
	 * raises it.
	 */
	private int rowCount;
	private final int firstRecordIndex;

	private boolean loading;
	/**
	 * Set by cancelLoad and never cleared, so after a cancel any later load adds no records.
	 */
	private boolean canceled;
	private final Object cacheSync = new Object();
	private Exception loadError;
	/**
	 * Stores each record's key value as a key with a null value, giving containsKeyValue a fast
	 * check.
	 */
	private ObjectCache keysCache;
	private DataLoadCallback dataLoadCallback;
	private final Browser browser;

	//
	// Initialization.
	//
	public ObjectCachedFieldValuesTableModel(
			Browser browser,
			Element element,
			List<String> fieldIds) {

		this.browser = browser;
		this.element = element;
		this.fieldIds = fieldIds;

		service = browser.getContext().getEngineService();

		canceled = false;
		loadError = null;

		rowCount = 0;
		firstRecordIndex = 0;

		columnCount = 0;
		columnNames = new String[0];

		loading = false;

		cache = null;
		keysCache = null;

		dataLoadCallback = null;

		initColumns();
	}

	private void addRecordsFromSessionInfo(FieldValuesDataInfo sessionInfo) {
		synchronized (cacheSync) {
			// New records take the next free indices, so batch rows follow on: with 40 records
			// cached, the next batch is stored from key 40.
			Integer cacheKey = cache.size();

			// The cancel check ends a batch partway; records already stored stay in the cache.
			for (int i = 0; i < sessionInfo.getFieldValuesList().size() && !(canceled); i++) {
				Record record = new Record();
				record.fieldValues = sessionInfo.getFieldValuesList().get(i);
				record.keyValue = sessionInfo.getKeysList().get(i);
				cache.put(cacheKey, record);

				keysCache.put((Serializable) record.keyValue, null);

				cacheKey++;
			}
		}
	}

	public Exception getLoadError() {
		return loadError;
	}

	/**
	 * Start loading an element records.
	 */
	public void startLoad(FieldValuesSessionConfig loadConfig, DataLoadCallback dataLoadCallback) {

		this.dataLoadCallback = dataLoadCallback;

		loading = true;
		dataLoadCallback.onStart();

		initLoad();

		LoadElementWorker loadThread = new LoadElementWorker(loadConfig);
		loadThread.execute();
	}

	/**
	 * Loads one batch synchronously on the calling thread, then fires a full data change.
	 */
	public void load(FieldValuesDataInfo sessionInfo) {
		dataLoadCallback = null;

		loading = true;

		initLoad();

		addRecordsFromSessionInfo(sessionInfo);
		rowCount = cache.size();

		loading = false;

		fireTableDataChanged();
	}

	/**
	 * Allocates new caches each time without releasing the previous ones.
	 */
	private void initLoad() {
		cache = browser.getContext().getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
		keysCache = browser.getContext().getCacheProvider().allocObjectCache(ObjectCacheType.SMALL);
	}

	/**
	 * Returns true if currently there is an element loading running.
	 */
	public boolean isLoading() {
		return loading;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Cancel non-blocking element loading (i.e. "startLoad()" method).
	 */
	public void cancelLoad() {
		canceled = true;
	}

	/**
	 * Initialize table columns data.
	 */
	private void initColumns() {
		// One extra column precedes the fields: with two field ids the count is 3, and fields[0]
		// stays null.
		columnCount = fieldIds.size() + 1;
		columnNames = new String[columnCount];
		columnClasses = new Class<?>[columnCount];
		fields = new ElementField[columnCount];

		columnNames[0] = "";
		columnClasses[0] = String.class;

		for (int i = 1; i < columnCount; i++) {
			ElementField field = element.getFieldById(fieldIds.get(i - 1));
			columnNames[i] = field.getName();
			columnClasses[i] = NodeTableModelUtil.getClassForFieldType(field.getFieldType());
			fields[i] = field;
		}

		fireTableStructureChanged();
	}

	/**
	 * Returns the number of columns.
	 */
	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Returns the number of records/rows.
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Returns the name of a column.
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Return the value at the given row and column. This function does not return the key value itself.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex > 0) {
			// firstRecordIndex is always 0, so the row index is the cache key.
			int recordIndex = firstRecordIndex + rowIndex;
			Record record = (Record) cache.get(recordIndex);

			if (record != null) {
				// The column is shifted by one for the empty leading column: column 3 reads
				// fieldValues[2].
				return record.fieldValues[columnIndex - 1];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return the column class. Not the value class.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	public Class<?>[] getColumnClasses() {
		return columnClasses;
	}

	/**
	 * Return the key value of a record.<p> The column of the key field is not really part of this table model.
	 */
	public Object getKeyValue(int row) {
		// Uses the row directly as the cache key; a row not in the cache makes the record null and
		// the field access throws.
		Record record = (Record) cache.get(row);
		return record.keyValue;
	}

	public List<Object> getKeyValues() {
		return keysCache.getKeys();
	}

	public boolean containsKeyValue(Object keyValue) {
		return keysCache.contains((Serializable) keyValue);
	}

	/**
	 * fieldIndex is zero-based over fieldIds, unlike table columns.
	 */
	public Object getFieldValue(int row, int fieldIndex) {
		Record record = (Record) cache.get(row);
		return record.fieldValues[fieldIndex];
	}

	/**
	 * Return the column's field.
	 */
	public ElementField getField(int column) {
		return fields[column];
	}

	public void dispose() {
		// Holding the lock makes release wait for any batch insert in progress, and the cancel
		// stops later batches.
		synchronized (cacheSync) {
			if (!canceled) {
				cancelLoad();
			}

			if (cache != null) {
				browser.getContext().getCacheProvider().releaseCache(cache);
				cache = null;
			}
			if (keysCache != null) {
				browser.getContext().getCacheProvider().releaseCache(keysCache);
				keysCache = null;
			}
		}
	}

	/**
	 * Counts cached records, which may exceed getRowCount during a background load.
	 */
	public int getDataCount() {
		if (cache != null) {
			return cache.size();
		} else {
			return 0;
		}
	}

	/**
	 * Asynchronous record loading.
	 */
	private class LoadElementWorker extends SwingWorker<Object, Integer> {

		private final FieldValuesSessionConfig loadConfig;

		public LoadElementWorker(FieldValuesSessionConfig loadConfig) {
			this.loadConfig = loadConfig;
		}

		@Override
		protected Object doInBackground() throws Exception {
			// Kept outside the try so the finally block can end the session only if one was
			// started.
			String loadTicket = null;
			try {
				loadTicket = service.startSession(loadConfig);

				FieldValuesDataInfo sessionInfo = null;
				do {
					sessionInfo = (FieldValuesDataInfo) service.getSessionDataInfo(loadTicket);
					addRecordsFromSessionInfo(sessionInfo);
					// Publishes the running cache size; process turns it into row inserts on the
					// event thread.
					publish(cache.size());
				} while (!sessionInfo.isLast() && !(canceled));

			} catch (Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				// Logged and stored; done then reports it through onError instead of onSuccess.
				loadError = ex;
				loading = false;

			} finally {
				if (loadTicket != null) {
					try {
						service.endSession(loadTicket);

					} catch (Exception ex) {
						logger.log(Level.SEVERE, ex.getMessage(), ex);
					}
				}
			}

			return null;
		}

		@Override
		protected void done() {
			// Runs on the event thread after doInBackground; an error takes precedence over a
			// cancel when choosing the callback.
			loading = false;

			fireTableDataChanged();

			if (loadError != null) {
				dataLoadCallback.onError(loadError);
			} else {
				if (canceled) {
					dataLoadCallback.onCanceled(rowCount);
				} else {
					dataLoadCallback.onSuccess(rowCount);
				}
			}
		}

		@Override
		protected void process(List<Integer> cacheSizes) {
			// Several publishes may arrive together; only the latest size matters, since sizes
			// only grow.
			int lastCacheSize = cacheSizes.get(cacheSizes.size() - 1);

			if (lastCacheSize > rowCount) {
				int oldRowCount = rowCount;
				rowCount = lastCacheSize;

				// From rowCount 100 and a latest size of 250, rows 100 to 249 are inserted and
				// onProgress gets 250.
				fireTableRowsInserted(oldRowCount, rowCount - 1);

				dataLoadCallback.onProgress(rowCount);
			}
		}
	}
}
