/*
 * Sorts every record of a single input by the step's sort items and then emits the records in that
 * order. On the way in, each record is split in two: its sort-key values go into a SortEntry in
 * one object cache, and its other fields go into a second cache, both keyed by arrival position.
 * Loading can span several calls and yields PENDING after each batch. Once the input reports
 * NOT_AVAILABLE, QuickSort reorders the SortEntry objects in place. loadNextData then walks the
 * sorted positions, uses dataIndex to rejoin each key with its stored fields, and frees both cache
 * slots; init must run first, and end releases the caches.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataSort;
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

@CompanionClass(classId="DataSort", type="Manager")
public class DataSortProcessor extends DataStepProcessor<DataSort>
{
	/**
	 * Unchecked signal thrown from inside the recursive sort when the task is asked to cancel, so
	 * the whole recursion unwinds at once; buildSortedCache catches it and stops sorting.
	 */
	private static class CancelledTaskException extends RuntimeException
	{
		public CancelledTaskException()
		{
			super();
		}
	}
	
	/**
	 * dataIndex is the record's arrival position, so it stays a valid key into the data cache even
	 * after the sort moves this entry to another position.
	 */
	private static class SortEntry implements Serializable
	{
		Integer dataIndex;
		MemoryData sortData;
	}
	
	/**
	 * In-place quicksort over cache positions 0 to size-1 that swaps entries with cache.put
	 * instead of working on an array; it expects an entry at every position in that range.
	 */
	private class QuickSort
	{
		private ObjectCache cache;
		private SortItemsComparator comparator;
		
		public QuickSort(ObjectCache cache, SortItemsComparator dataComparator)
		{
			this.cache = cache;
			this.comparator = dataComparator;
		}
		
		/**
		 * Hoare-style partition around the entry at the middle position: i climbs past keys below
		 * the pivot, j falls past keys above it, and each out-of-place pair is swapped until the
		 * two cross. The returned i splits the range into [left, i-1] and [i, right]. Example with
		 * keys 3,1,2 at positions 0..2: the pivot is 1, j stops at position 1, positions 0 and 1
		 * swap to give 1,3,2, and i=1 is returned.
		 */
		private int partition(int left, int right)
		{
			Integer i = left, j = right;
			
			SortEntry pivotSortEntry = (SortEntry)cache.get((left + right) / 2);
			
			while (i <= j)
			{
				if (getContext().getTaskInfo().isCancelRequested())
				{
					throw new CancelledTaskException();
				}
				
				SortEntry sortEntry1 = (SortEntry)cache.get(i);
				while (comparator.compare(sortEntry1.sortData, pivotSortEntry.sortData) < 0)
				{
					if (getContext().getTaskInfo().isCancelRequested())
					{
						throw new CancelledTaskException();
					}
					
					sortEntry1 = (SortEntry)cache.get(++i);
				}
				
				SortEntry sortEntry2 = (SortEntry)cache.get(j);
				while (comparator.compare(sortEntry2.sortData, pivotSortEntry.sortData) > 0)
				{
					if (getContext().getTaskInfo().isCancelRequested())
					{
						throw new CancelledTaskException();
					}
					
					sortEntry2 = (SortEntry)cache.get(--j);
				}
				
				if (i.intValue() <= j.intValue())
				{
					if (i != j)
					{
						cache.put(i, sortEntry2);
						cache.put(j, sortEntry1);
					}
					
					i++;
					j--;
				}
			}
			
			return i;
		}
		
		/**
		 * Recurses only into parts that span two or more positions; in the 3,1,2 example, index 1
		 * skips the one-position left part and sorts positions 1..2 next.
		 */
		private void quickSort(int left, int right)
		{
			int index = partition(left, right);
			
			if (left < index - 1)
			{
				quickSort(left, index - 1);
			}
			
			if (index < right)
			{
				quickSort(index, right);
			}
		}
		
		public void sort()
		{
			quickSort(0, cache.size() - 1);
		}
	}
	
	private DataAccessor dataAccessor = null;
	private ObjectCache sortCache;
	private ObjectCache dataCache;
	/**
	 * Set once the whole input is loaded and sorted; after that, buildSortedCache stops reading
	 * input and only reports NOT_AVAILABLE.
	 */
	private boolean cacheLoaded;
	/**
	 * Counts arrivals while loading and keeps its value across PENDING returns; after the sort it
	 * is reset and reused as the next sorted position to emit.
	 */
	private Integer index;
	/**
	 * Number of records loaded, because index counted up from 0 during loading; only positions
	 * below it are emitted.
	 */
	private int endIndex;
	private MemoryData currentData;
	
	@Override
	public void init() throws DataFlowException
	{
		try
		{
			this.dataAccessor = this.getInputDataAccessors().get(0);
			
			// Sort keys and the remaining field values go into separate caches, so the sort moves
			// only the key entries.
			this.sortCache = this.getContext().getCacheProvider().allocObjectCache(ObjectCacheType.SMALL);
			this.dataCache = this.getContext().getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
			
			this.index = 0;
			this.cacheLoaded = false;
			this.currentData = null;
		}
		catch (Exception ex)
		{
			throw new DataFlowException(this.getDataStep().getName(), "Erro na inicialização.", ex);
		}
	}
	
	@Override
	public void end() throws DataFlowException
	{
		if (this.sortCache != null)
		{
			this.getContext().getCacheProvider().releaseCache(this.sortCache);
		}
		
		if (this.dataCache != null)
		{
			this.getContext().getCacheProvider().releaseCache(this.dataCache);
		}
		
		this.dataAccessor = null;
		this.cacheLoaded = false;
		this.currentData = null;
	}
	
	/**
	 * Reads input until it is exhausted, a batch limit is hit or cancellation is requested, and
	 * sorts once at the end. PENDING pauses the caller. NOT_AVAILABLE is returned both by the call
	 * that finishes the sort and by every later call, which lets loadNextData move on to emitting;
	 * other upstream statuses are passed back unchanged.
	 */
	private DataStatus buildSortedCache() throws DataFlowException
	{
		if (!this.cacheLoaded)
		{
			DataStatus dataStatus = this.dataAccessor.loadNextData();
			
			try
			{
				// The sort-key fields are removed here so each value is stored only once, inside
				// its SortEntry, and not in the data cache as well.
				ListMap<Field> nonSortFields = new ArrayListMap<Field>(this.getDataStep().getFields());
				for (SortItem sortItem : this.getDataStep().getSortItems())
				{
					nonSortFields.removeById(sortItem.getField().getId());
				}
				
				Data inputData;
				MemoryData nonSortData;
				SortEntry sortEntry;
				int count = 0;
				
				while (dataStatus == DataStatus.AVAILABLE)
				{
					inputData = this.dataAccessor.getData();

					nonSortData = new MemoryData();
					for (Field field : nonSortFields)
					{
						nonSortData.setFieldValue(field, inputData.getFieldValue(field));
					}

					this.dataCache.put(this.index, nonSortData);

					sortEntry = new SortEntry();
					sortEntry.dataIndex = this.index;
					sortEntry.sortData = new MemoryData();
					for (SortItem sortItem : this.getDataStep().getSortItems())
					{
						sortEntry.sortData.setFieldValue(sortItem.getField(), inputData.getFieldValue(sortItem.getField()));
					}

					this.sortCache.put(this.index, sortEntry);

					this.index++;
					count++;
					
					// Yield after a batch of records so other steps can run
					if ((count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) || this.isCancelRequested())
					{
						// The record counted here is already stored, so the next call resumes with
						// a fresh loadNextData; with a limit of N, a batch holds N+1 records.
						dataStatus = DataStatus.PENDING;
						break;
					}
					
					dataStatus = this.dataAccessor.loadNextData();
				}
				
				// Only a finished input triggers the sort; a PENDING status returns with the
				// caches only partly filled.
				if (dataStatus == DataStatus.NOT_AVAILABLE)
				{
					try
					{
						this.addLog("Ordenando registros");
						QuickSort quickSort = new QuickSort(this.sortCache, new SortItemsComparator(this.getDataStep().getSortItems()));
						quickSort.sort();
						this.addLog("Ordenação concluída.");
					}
					catch (CancelledTaskException ex)
					{
						// Cancellation only logs a message; the steps after the catch still mark
						// loading as complete.
						this.addLog("Ordenação cancelada.");
					}
					catch (Exception ex)
					{
						throw new DataFlowException(this.getDataStep().getName(), "Erro na ordenação dos dados.", ex);
					}
					
					this.endIndex = this.index;
					this.index = 0;
					this.cacheLoaded = true;
				}
				
				return dataStatus;
			}
			catch (DataFlowException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new DataFlowException(this.getDataStep().getName(), "Erro na preparação para ordenação.", ex);
			}
		}
		else
		{
			return DataStatus.NOT_AVAILABLE;			
		}
	}
	
	@Override
	protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException
	{
		try
		{
			DataStatus sortedCacheDataStatus = this.buildSortedCache();
			if (sortedCacheDataStatus == DataStatus.PENDING)
			{
				return sortedCacheDataStatus;
			}
			else if (this.index < this.endIndex)
			{
				// The sorted position gives the next key entry, and its dataIndex locates the
				// record's other fields. The key values are copied back into that record so the
				// emitted record carries every field.
				SortEntry sortEntry = (SortEntry)this.sortCache.get(this.index);
				MemoryData data = (MemoryData)this.dataCache.get(sortEntry.dataIndex);
				
				for (SortItem sortItem : this.getDataStep().getSortItems())
				{
					Object value = sortEntry.sortData.getFieldValue(sortItem.getField());
					
					data.setFieldValue(sortItem.getField(), value);
				}
				
				this.currentData = data;
				
				// Both slots are freed as soon as the record is emitted, so each record can be
				// read only once and the caches shrink during output.
				this.dataCache.remove(sortEntry.dataIndex);
				this.sortCache.remove(this.index);
				
				this.index++;
				
				return DataStatus.AVAILABLE;
			}
			else
			{
				return DataStatus.NOT_AVAILABLE;
			}
		}
		catch (DataFlowException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataFlowException(this.getDataStep().getName(), "Erro no processamento de dados.", ex);
		}
	}

	@Override
	protected Data getData()
	{
		// Holds the record from the last AVAILABLE load; it is not cleared when loading returns
		// another status.
		return this.currentData;
	}
}
