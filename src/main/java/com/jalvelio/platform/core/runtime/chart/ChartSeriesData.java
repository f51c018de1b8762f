/*
 * Holds rows of series values as object arrays, storing and returning the given list itself.
 */
package com.jalvelio.platform.core.runtime.chart;

import java.io.Serializable;
import java.util.List;

public class ChartSeriesData implements Serializable {

	private List<Object[]> valuesList;

	public ChartSeriesData(List<Object[]> valuesList) {
		this.valuesList = valuesList;
	}

	public List<Object[]> getValuesList() {
		return valuesList;
	}
}
