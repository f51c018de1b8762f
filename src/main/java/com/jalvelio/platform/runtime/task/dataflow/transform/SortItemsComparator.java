/*
 * Orders two rows by a list of sort items, deciding on the first item whose values differ, so
 * later items only break ties.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.lang.SortOrder;
import com.jalvelio.platform.core.node.task.dataflow.transform.SortItem;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.ListMap;

class SortItemsComparator {

	private ListMap<SortItem> sortItems;
	
	public SortItemsComparator(ListMap<SortItem> sortItems) {
		this.sortItems = sortItems;
	}
	
	public int compare(Data data1, Data data2) {
		int result = 0;
		for (SortItem sortItem : sortItems) {
			result = compareItem(data1, data2, sortItem);
			if (result != 0) {
				break;
			}
		}
		return result;
	}
	
	private int compareItem(Data data1, Data data2, SortItem sortItem) {
		Object value1 = data1.getFieldValue(sortItem.getField());
		Object value2 = data2.getFieldValue(sortItem.getField());
		// Nulls count as less than any value, so they come first in ascending order and last in
		// descending order; non-null values must be mutually Comparable.
		if (value1 == null) {
			if (value2 == null) {
				return 0;
			}
			return parseResult(-1, sortItem.getSortOrder());
		}
		if (value2 == null) {
			return parseResult(1, sortItem.getSortOrder());
		}
		
		return parseResult(((Comparable<Object>)value1).compareTo(value2), sortItem.getSortOrder());
	}
	
	/**
	 * Descending order negates the result: for values 1 and 2, ascending gives -1 and descending
	 * gives 1.
	 */
	private int parseResult(int result, SortOrder sortOrder) {
		if (sortOrder == SortOrder.ASCENDING) {
			return result;
		}
		return -result;
	}
	
}
