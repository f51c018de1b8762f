/*
 * Groups every input row by the values of the step's key fields and, for each key, keeps at most
 * the configured maximum number of rows, ordered by the step's sort items. buildReducedCache first
 * drains the single input accessor in batches that can return PENDING. It stores each key's
 * ordered ReductionEntry in a small object cache and the remaining non-key, non-sort field values
 * in a large cache indexed by row number. Only once the input reports NOT_AVAILABLE is a
 * ReductionOutput created, and loadNextData then walks it key by key, emitting one row per kept
 * item. init must run first, and end releases both caches.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.transform.KeyDataReduction;
import com.jalvelio.platform.core.node.task.dataflow.transform.SortItem;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.Serializable;
import java.util.List;

@CompanionClass(classId = "KeyDataReduction", type = "Manager")
public class KeyDataReductionProcessor extends DataStepProcessor<KeyDataReduction> {

	/**
	 * One kept row: its position in the input, used as the dataCache key, and a copy of its sort
	 * field values; sortData stays null when the step has no sort items.
	 */
	private static class ReductionEntryItem implements Serializable {
		Integer dataIndex;
		MemoryData sortData;
	}
	/**
	 * All rows kept for one key, held in comparator order with the row to emit first at index 0.
	 */
	private static class ReductionEntry implements Serializable {
		ReductionEntryItem[] items;
	}
	
	/**
	 * Iterator over the finished reduction that reads the key list once, frees each dataCache
	 * entry as its row is emitted and each reductionCache entry once its key is exhausted, so it
	 * can be traversed only once.
	 */
	private class ReductionOutput {
		
		private List<Object> keys;
		private int keyIndex;
		private int itemIndex;
		private ReductionEntry entry;
		private MemoryData data;
		
		public ReductionOutput() {
			this.keys = reductionCache.getKeys();
			this.keyIndex = 0;
			// Starts before the first item so the first call to next moves to index 0.
			this.itemIndex = -1;
			initEntryAndData();
		}
		
		private void initEntryAndData() {
			// A fresh object per key: key field values are set here once, while sort and data
			// fields are overwritten on every next, so getData hands back the same object for all
			// rows of one key.
			data = new MemoryData();

			if (keyIndex < keys.size()) {
				Object key = keys.get(keyIndex);
				entry = (ReductionEntry)reductionCache.get(key);
				
				// Reverses the encoding built in buildReducedCache: the i-th encoded part belongs
				// to the i-th key field, so keyReductionFields must keep the order used when
				// encoding.
				String encodedKey = key.toString();
				List<String> encodedKeyFieldValues = FieldUtil.splitEncodedFieldValues(encodedKey);
				for (int i = 0; i < keyReductionFields.size(); i++) {
					Field keyField = keyReductionFields.get(i);
					String encodedValue = encodedKeyFieldValues.get(i);
					Object value = FieldUtil.decodeFieldValue(keyField.getFieldType(), encodedValue);
					data.setFieldValue(keyField, value);
				}
			} else {
				// A null entry marks that all keys have been consumed, which next treats as the
				// end.
				entry = null;
			}
		}
	
		public boolean next() {
			if (entry == null) {
				return false;
			}

			// Advances within the current key; past its last item the key is dropped and the next
			// key's entry is loaded at item 0, which is valid because entries are only stored
			// after an item has been added.
			itemIndex++;
			if (itemIndex >= entry.items.length) {
				reductionCache.remove(keys.get(keyIndex));
				
				keyIndex++;
				initEntryAndData();
				if (entry == null) {
					return false;
				} else {
					itemIndex = 0;
				}
			}

			ReductionEntryItem item = entry.items[itemIndex];
			
			for (Field sortField : sortFields) {
				Object value = item.sortData.getFieldValue(sortField);
				data.setFieldValue(sortField, value);
			}

			// Data fields are fetched from the large cache by the row's input index and removed
			// right after, since each kept row is emitted once.
			if (!dataFields.isEmpty()) {
				Data cachedData = (Data)dataCache.get(item.dataIndex);
				for (Field dataField : dataFields) {
					Object value = cachedData.getFieldValue(dataField);
					data.setFieldValue(dataField, value);
				}
				dataCache.remove(item.dataIndex);
			}

			return true;
		}
		
		public Data getData() {
			return data;
		}
	}
	
	private DataAccessor dataAccessor = null;
	private ObjectCache reductionCache;
	private ObjectCache dataCache;
	/**
	 * Becomes true only after the input has been fully read; from then on buildReducedCache does
	 * nothing and rows come from reductionOutput.
	 */
	private boolean cacheLoaded;
	/**
	 * Running input row number, kept across PENDING returns and used as the dataCache key for rows
	 * whose extra fields are stored.
	 */
	private Integer dataIndex;
	private ListMap<Field> keyReductionFields;
	private ListMap<Field> sortFields;
	/**
	 * Input fields that are neither key nor sort fields; when empty, dataCache is never allocated
	 * and every use of it is skipped.
	 */
	private ListMap<Field> dataFields;
	private SortItemsComparator comparator;
	
	private ReductionOutput reductionOutput;
	
	@Override
	public void init() throws DataFlowException {
		try {
			dataAccessor = getInputDataAccessors().get(0);
			dataIndex = 0;
			cacheLoaded = false;
			reductionOutput = null;
			
			keyReductionFields = new ArrayListMap<Field>(getDataStep().getKeyFieldRefs().size());
			for (FieldReference fieldRef : getDataStep().getKeyFieldRefs()) {
				keyReductionFields.add(fieldRef.getField());
			}
			
			sortFields = new ArrayListMap<Field>(getDataStep().getSortItems().size());
			for (SortItem sortItem : getDataStep().getSortItems()) {
				sortFields.add(sortItem.getField());
			}
			
			dataFields = new ArrayListMap<Field>();
			for (Field field : dataAccessor.getDataStep().getFields()) {
				if (!keyReductionFields.containsId(field.getId()) && !sortFields.containsId(field.getId())) {
					dataFields.add(field);
				}
			}
			
			comparator = new SortItemsComparator(getDataStep().getSortItems());
			
			reductionCache = getContext().getCacheProvider().allocObjectCache(ObjectCacheType.SMALL);
			if (!dataFields.isEmpty()) {
				dataCache = getContext().getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
			}
		}
		catch (Exception ex) {
			throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
		}
	}
	
	@Override
	public void end() throws DataFlowException {
		if (reductionCache != null) {
			getContext().getCacheProvider().releaseCache(reductionCache);
			reductionCache = null;
		}
		if (dataCache != null) {
			getContext().getCacheProvider().releaseCache(dataCache);
			dataCache = null;
		}
		
		dataAccessor = null;
		cacheLoaded = false;
		reductionOutput = null;
	}

	/**
	 * Inserts the row into the key's ordered list, returning false only when the list is full and
	 * the row sorts after every kept row. The row goes before the first item it compares less than
	 * or equal to, so on ties the newer row comes first; with no sort items the comparator returns
	 * 0 and each new row lands at index 0. Example with a maximum of 3 and items [a, b, c]: a row
	 * placed at index 1 gives [a, new, b], and c's cached data is removed.
	 */
	private boolean addReductionItem(ReductionEntry reductionEntry, Data inputData, Integer currentDataIndex) {
		int itemIndex = -1;
		
		if (reductionEntry.items != null) {

			for (int i = 0; i < reductionEntry.items.length; i++) {
				ReductionEntryItem reductionItem = reductionEntry.items[i];
				int result = comparator.compare(inputData, reductionItem.sortData);
				if (result <= 0) {
					// Se o valor for menor ou igual, associar a saída.
					itemIndex = i;
					break;
				}
			}

			// Not placed before any item: append only if there is still room.
			if (itemIndex == -1 && reductionEntry.items.length < getDataStep().getMaxDataCountByKey()) {
				itemIndex = reductionEntry.items.length;
			}
			
			if (itemIndex >= 0) {
				ReductionEntryItem[] sourceItems = reductionEntry.items;
				ReductionEntryItem[] targetItems = null;
				// With room, a one-larger array receives the items before the insertion point;
				// when full, the same array is shifted in place and its last item falls off, so
				// that item's cached data is released here.
				if (sourceItems.length < getDataStep().getMaxDataCountByKey()) {
					targetItems = new ReductionEntryItem[sourceItems.length + 1];
					System.arraycopy(sourceItems, 0, targetItems, 0, itemIndex);
				} else {
					targetItems = reductionEntry.items;
					if (!dataFields.isEmpty()) {
						dataCache.remove(targetItems[targetItems.length-1].dataIndex);
					}
				}
				// Shifting from the end downward keeps the in-place case correct, since each slot
				// is read before it is overwritten.
				for (int i = targetItems.length-1; i > itemIndex; i--) {
					targetItems[i] = sourceItems[i-1];
				}
				targetItems[itemIndex] = buildNewReductionEntryItem(currentDataIndex, inputData);
				reductionEntry.items = targetItems;

				return true;
			}
		} else {
			// First row seen for this key.
			reductionEntry.items = new ReductionEntryItem[1];
			reductionEntry.items[0] = buildNewReductionEntryItem(currentDataIndex, inputData);
			return true;
		}

		return false;
	}

	/**
	 * Copies the sort values for comparison and, only when there are extra fields, stores those
	 * under the row index in dataCache; it runs only once the row is known to be kept, so rejected
	 * rows leave nothing in dataCache.
	 */
	private ReductionEntryItem buildNewReductionEntryItem(Integer dataIndex, Data inputData) {
		ReductionEntryItem item = new ReductionEntryItem();
		
		if (!sortFields.isEmpty()) {
			item.sortData = new MemoryData();
			for (Field field : sortFields) {
				Object value = inputData.getFieldValue(field);
				item.sortData.setFieldValue(field, value);
			}
		}
		
		if (!dataFields.isEmpty()) {
			item.dataIndex = dataIndex;
			MemoryData nonReductionData = new MemoryData();
			for (Field field : dataFields) {
				Object value = inputData.getFieldValue(field);
				nonReductionData.setFieldValue(field, value);
			}
			dataCache.put(dataIndex, nonReductionData);
		}
		
		return item;
	}

	/**
	 * Reads input until it runs out, a batch limit is passed or cancellation is requested; in the
	 * last two cases it returns PENDING and the next call resumes by loading the row after the
	 * last one processed. A status other than AVAILABLE from the accessor ends the loop and is
	 * returned as is.
	 */
	private DataStatus buildReducedCache() throws DataFlowException {
		if (!cacheLoaded) {
			DataStatus dataStatus = dataAccessor.loadNextData();
			try {
				ListMap<Field> nonReductionFields = new ArrayListMap<Field>(getDataStep().getFields());
				for (SortItem sortItem : getDataStep().getSortItems()) {
					nonReductionFields.removeById(sortItem.getField().getId());
				}
				
				int count = 0;
				while (dataStatus == DataStatus.AVAILABLE) {
					
					Data inputData = dataAccessor.getData();
					
					// The reduction key joins the encoded values of all key fields in their
					// declared order, so rows with equal key values map to the same entry.
					StringBuilder reductionKeyBuilder = new StringBuilder();
					for (Field keyRedutionField : keyReductionFields) {
						Object value = inputData.getFieldValue(keyRedutionField);
						String encodedValue = FieldUtil.encodeFieldValue(keyRedutionField.getFieldType(), value);
						FieldUtil.joinEncodedFieldValues(reductionKeyBuilder, encodedValue);
					}
					String reductionKey = reductionKeyBuilder.toString();
					
					ReductionEntry reductionEntry = (ReductionEntry)reductionCache.get(reductionKey);
					if (reductionEntry == null) {
						reductionEntry = new ReductionEntry();
					}

					// The entry is put back after it changes so the cache holds its current items;
					// a rejected row leaves the cache untouched but still consumes a row index.
					if (addReductionItem(reductionEntry, inputData, dataIndex)) {
						reductionCache.put(reductionKey, reductionEntry);
					}
					dataIndex++;
					
					// A cada 500 registros processados, abandonar o laço e retornar
					// como pendente para avaliar se há solicitação de cancelamento.
					if (++count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING || isCancelRequested()) {
						dataStatus = DataStatus.PENDING;
						break;
					}
						
					dataStatus = dataAccessor.loadNextData();
				}
				
				// Only a fully drained input freezes the cache and builds the output iterator.
				if (dataStatus == DataStatus.NOT_AVAILABLE) {
					dataIndex = 0;
					cacheLoaded = true;
					reductionOutput = new ReductionOutput();
				}
				
				return dataStatus;
				
			}
			catch (DataFlowException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new DataFlowException(getDataStep().getName(), "Erro na redução dos dados.", ex);
			}
		}
		return DataStatus.NOT_AVAILABLE;
	}

	@Override
	protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
		try {
			// While the input is still being reduced no rows are emitted; PENDING is passed on so
			// the caller calls again.
			DataStatus reducedCacheDataStatus = buildReducedCache();
			if (reducedCacheDataStatus == DataStatus.PENDING) {
				return DataStatus.PENDING;
			}

			// reductionOutput stays null until the input is fully reduced, and its next returns
			// false once every key has been emitted.
			if (reductionOutput != null && reductionOutput.next()) {
				return DataStatus.AVAILABLE;
			}
			
			return DataStatus.NOT_AVAILABLE;
		}
		catch (DataFlowException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
		}
	}

	@Override
	protected Data getData() {
		if (reductionOutput != null) {
			return reductionOutput.getData();
		}
		return null;
	}

}
