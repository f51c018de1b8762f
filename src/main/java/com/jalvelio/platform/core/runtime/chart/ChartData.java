/*
 * Collects numeric chart values for each category key across a fixed number of series, then orders
 * and trims the keys for display. Callers first fill values with put(), then call sort() or
 * getKeys() to fix the key list, then optionally call reduce(). reduce() does nothing to the keys
 * until that list exists. reduce() can fold the dropped keys into one total per series, which
 * getReducedGroupValue() reports.
 */
package com.jalvelio.platform.core.runtime.chart;

import com.jalvelio.platform.core.node.chart.ChartSortFieldType;
import com.jalvelio.platform.core.node.lang.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartData implements Serializable {

	/**
	 * Orders keys either by the key itself (PRIMARY) or by the key's value in series 0
	 * (SECONDARY). Nulls come first in ascending order and last in descending order. Non-null
	 * values must be mutually Comparable.
	 */
	private class ValuesComparator implements Comparator<Object> {

		private final ChartSortFieldType sortFieldType;
		private final SortOrder sortOrder;

		public ValuesComparator(ChartSortFieldType sortFieldType, SortOrder sortOrder) {
			this.sortFieldType = sortFieldType;
			this.sortOrder = sortOrder;
		}

		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object key1, Object key2) {

			Object value1 = null;
			Object value2 = null;

			switch (sortFieldType) {

			case PRIMARY:
				value1 = key1;
				value2 = key2;

				break;

			case SECONDARY:
				value1 = numbersMap.get(key1)[0];
				value2 = numbersMap.get(key2)[0];

				break;

			default:
				throw new RuntimeException("Unsupported ChartSortFieldType: " + sortFieldType);
			}

			if (value1 == null) {

				if (value2 == null) {
					return 0;
				}
				else{
					return this.parseResult(-1);
				}
			}
			else {

				if (value2 == null) {
					return this.parseResult(1);
				}
				else{
					return this.parseResult(((Comparable<Object>)value1).compareTo(value2));
				}
			}
		}

		private int parseResult(int result) {

			if (sortOrder == SortOrder.ASCENDING) {
				return result;
			}
			else{
				// Negating the result reverses the whole order, and that includes where nulls
				// land.
				return -result;
			}
		}
	}

	private final int seriesCount;
	/**
	 * Each array has length seriesCount, and a series that never received a value stays null.
	 */
	private final Map<Object, Number[]> numbersMap;
	private List<Object> keys;
	private Number[] reducedGroupValues;

	public ChartData(int seriesCount) {

		this.seriesCount = seriesCount;

		this.numbersMap = new HashMap<Object, Number[]>();
		this.keys = null;
	}

	public void put(Object key, Number value, int seriesIndex) {

		Number[] values = this.numbersMap.get(key);

		if (values == null) {

			values = new Number[this.seriesCount];
			this.numbersMap.put(key, values);
		}

		// seriesIndex must lie within 0..seriesCount-1, and a later put for the same key and
		// series overwrites the earlier one.
		values[seriesIndex] = value;
	}

	public void sort(ChartSortFieldType sortFieldType, SortOrder sortOrder) {

		// The key list is rebuilt from every stored key on each call, which discards any earlier
		// reduce() truncation.
		this.keys = new ArrayList<Object>(this.numbersMap.keySet());

		Collections.sort(this.keys, new ValuesComparator(sortFieldType, sortOrder));
	}

	public List<Object> getKeys() {
		
		// Without sort(), the list takes the map's unspecified iteration order and is cached for
		// later calls.
		if(this.keys == null) {
			this.keys = new ArrayList<>(this.numbersMap.keySet());
		}
		
		return this.keys;
	}

	public Number get(Object key, int seriesIndex) {

		Number[] values = this.numbersMap.get(key);

		if (values == null) {
			return null;
		}
		else{
			return values[seriesIndex];
		}
	}

	public int getSeriesCount() {
		return seriesCount;
	}

	public Number getReducedGroupValue(int seriesIndex) {

		if (this.reducedGroupValues != null) {
			return this.reducedGroupValues[seriesIndex];
		}
		else{
			return null;
		}
	}

	public boolean isReducedGrouped() {
		return this.reducedGroupValues != null;
	}

	/**
	 * With 5 keys, maxDataCount 3 and grouping on, keys 0 and 1 are kept, while keys 2 to 4 are
	 * summed per series and removed from the map. Without grouping, keys 0 to 2 are kept and the
	 * dropped keys stay in the map.
	 */
	public void reduce(int maxDataCount, boolean groupExtraData) {

		if ((this.keys != null) && (this.keys.size() > maxDataCount)) {

			int originalDataCount;
			ArrayList<Object> newKeys = new ArrayList<Object>(maxDataCount);

			// when grouping, the last slot is kept for the sum of the remaining keys
			if (groupExtraData) {
				originalDataCount = maxDataCount - 1;
			}
			else{
				originalDataCount = maxDataCount;
			}

			for (int i = 0; i < originalDataCount; i++) {
				newKeys.add(this.keys.get(i));
			}

			if (groupExtraData) {

				// The first non-null value seen in each series decides the total's type, and a
				// series with no values keeps a null total.
				Boolean[] isDoubleTotals = new Boolean[this.seriesCount];
				Number[] groupTotals = new Number[this.seriesCount];
				Number[] numbers;
				double[] totals = new double[this.seriesCount];
				Number value;
				Object key;

				for (int iKey = maxDataCount - 1; iKey < this.keys.size(); iKey++) {

					key = this.keys.get(iKey);
					numbers = this.numbersMap.get(key);

					for (int iSeries = 0; iSeries < this.seriesCount; iSeries++) {

						value = numbers[iSeries];

						if (value != null) {

							totals[iSeries] += value.doubleValue(); 

							if (isDoubleTotals[iSeries] == null) {

								if (value instanceof Double) {
									isDoubleTotals[iSeries] = Boolean.TRUE;
								}
								else{
									isDoubleTotals[iSeries] = Boolean.FALSE;
								}
							}
						}
					}

					this.numbersMap.remove(key);
				}

				for (int iSeries = 0; iSeries < this.seriesCount; iSeries++) {

					if (isDoubleTotals[iSeries] != null) {

						if (isDoubleTotals[iSeries]) {
							groupTotals[iSeries] = totals[iSeries];
						}
						else{
							// Integer values 2 and 3 add up to 5.0, which is stored as Long 5, and
							// any fractional part is truncated.
							groupTotals[iSeries] = Double.valueOf(totals[iSeries]).longValue();
						}
					}
				}

				this.reducedGroupValues = groupTotals;
			}

			this.keys = newKeys;
		}
		else if (groupExtraData) {
			// When nothing needs dropping, grouping still installs an array of nulls so that
			// isReducedGrouped() reports true.
			this.reducedGroupValues = new Number[this.seriesCount];
		}
	}
}
