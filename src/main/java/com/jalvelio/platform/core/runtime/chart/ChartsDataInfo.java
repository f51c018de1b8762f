/*
 * Gathers the chart data of several results into one list, in the order in which they are
 * appended.
 */
package com.jalvelio.platform.core.runtime.chart;

import com.jalvelio.platform.core.runtime.AbstractDataInfo;
import com.jalvelio.platform.core.runtime.DataInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartsDataInfo extends AbstractDataInfo implements DataInfo, Serializable {

	private final List<ChartData> chartDatas;

	public ChartsDataInfo() {
		this.chartDatas = new ArrayList<ChartData>();
	}

	public List<ChartData> getChartDatas() {
		return chartDatas;
	}

	@Override
	public void doAppend(DataInfo dataInfo) {
		// The argument must also be a ChartsDataInfo, otherwise the cast fails with
		// ClassCastException.
		this.chartDatas.addAll(((ChartsDataInfo)dataInfo).chartDatas);
	}
}
