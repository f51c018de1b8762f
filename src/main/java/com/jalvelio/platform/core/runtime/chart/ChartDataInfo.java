/*
 * Wraps a single ChartData so that it can be returned as a DataInfo. Combining it with another
 * result is not supported, and doAppend always throws.
 */
package com.jalvelio.platform.core.runtime.chart;

import com.jalvelio.platform.core.runtime.AbstractDataInfo;
import com.jalvelio.platform.core.runtime.DataInfo;

import java.io.Serializable;

public class ChartDataInfo extends AbstractDataInfo implements DataInfo, Serializable {

	private final ChartData chartData;

	public ChartDataInfo(ChartData chartData) {
		this.chartData = chartData;
	}

	public ChartData getChartData() {
		return chartData;
	}

	@Override
	protected void doAppend(DataInfo dataInfo) {
		throw new UnsupportedOperationException("Unsupported operation.");
	}
}
