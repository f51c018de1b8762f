package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.core.runtime.chart.ChartsDataInfo;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.runtime.transformation.FullInfoBuilderException;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds data for a list of charts. A chart that reports full stops receiving data, and this
 * builder reports full only once every chart has.
 */
public class ChartsDataInfoBuilder implements DataInfoBuilder<ChartsDataInfo> {
	private final List<ChartDataInfoBuilder> chartDataBuilders = new ArrayList<ChartDataInfoBuilder>();
    private final List<ChartDataInfoBuilder> availableChartDataBuilders;
    private final List<ChartDataInfoBuilder> fullChartDataBuilders;
    private ChartsDataInfo chartsDataInfo;

	public ChartsDataInfoBuilder(ExecutionContext context, List<Chart> charts, int maxDataCount) {
		for (Chart chart: charts) {
			ChartDataInfoBuilder chartDataBuilder = new ChartDataInfoBuilder(
                    context,
                    chart,
                    maxDataCount );
			chartDataBuilders.add( chartDataBuilder );
		}
        // All charts start out available. Full ones are moved out in processData, but
        // chartDataBuilders keeps them all.
        availableChartDataBuilders = new ArrayList<ChartDataInfoBuilder>( chartDataBuilders );
        fullChartDataBuilders = new ArrayList<ChartDataInfoBuilder>();
	}

    @Override
    public void build() {
		// Every chart is built, including those that filled up early. The result order matches the
		// charts list.
		chartsDataInfo = new ChartsDataInfo();
		for ( ChartDataInfoBuilder chartDataBuilder : chartDataBuilders ) {
			chartDataBuilder.build();
			ChartData chartData = chartDataBuilder.getDataInfo().getChartData();
			chartsDataInfo.getChartDatas().add( chartData );
		}
	}

	@Override
	public void close() {
		for ( ChartDataInfoBuilder chartDataBuilder : chartDataBuilders ) {
            chartDataBuilder.close();
        }
	}

    @Override
    public ChartsDataInfo getDataInfo() {
		return chartsDataInfo;
	}

    @Override
    public void processData( Data data ) throws FullInfoBuilderException {
        // if charts list was initialized initially as empty list, we should keep this emptiness and not raise exception
        if ( chartDataBuilders.isEmpty() ) return;
        // if list for building charts is empty (some charts were removed due to full capacity),
        // and new data is coming for processing, we should raise FullInfoBuilderException
        if ( availableChartDataBuilders.isEmpty() ) throw new FullInfoBuilderException();
        // trying to process new data in all charts and catch the ones that fulfilled their capacity
        for ( ChartDataInfoBuilder chartDataBuilder : availableChartDataBuilders ) {
            // Full charts are collected and removed only after the loop, because removing from the
            // list being iterated would throw ConcurrentModificationException.
            try {
                chartDataBuilder.processData(data);
            } catch ( FullInfoBuilderException ex ) {
                // this chart has got its maximum data and should not process any more data
                fullChartDataBuilders.add( chartDataBuilder );
            }
        }
        // if some charts have got full, they no longer receive data
        if ( ! fullChartDataBuilders.isEmpty() ) {
            availableChartDataBuilders.removeAll( fullChartDataBuilders );
            fullChartDataBuilders.clear();
            // if all current charts has got their maximum data, we should raise the exception
            if ( availableChartDataBuilders.isEmpty() ) throw new FullInfoBuilderException();
        }
    }
}
