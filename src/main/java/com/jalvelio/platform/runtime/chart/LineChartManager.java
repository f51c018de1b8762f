/*
 * Supplies the data builder for a line chart node: each call creates a new ChartDataInfoBuilder
 * over the node from getNode(), with the context and the per-series row limit passed through as
 * given.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.chart.LineChart;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.PresentationViewManager;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "LineChart", type = "Manager" )
public class LineChartManager extends PresentationViewManager<LineChart> {
    @Override
    public DataInfoBuilder newDataInfoBuilder(ExecutionContext context, DataSet dataSet, int maxDataCount ) {
        // The dataSet argument is ignored.
        return new ChartDataInfoBuilder( context, getNode(), maxDataCount );
    }
}
