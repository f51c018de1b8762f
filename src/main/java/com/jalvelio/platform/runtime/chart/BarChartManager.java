/*
 * Supplies the data builder for a bar chart node: each call returns a new ChartDataInfoBuilder for
 * the node from getNode(), passing the context and the per-series row limit through unchanged.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.chart.BarChart;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.PresentationViewManager;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "BarChart", type = "Manager" )
public class BarChartManager extends PresentationViewManager<BarChart> {
    @Override
    public DataInfoBuilder newDataInfoBuilder(ExecutionContext context, DataSet dataSet, int maxDataCount ) {
        // The dataSet argument is not used here.
        return new ChartDataInfoBuilder( context, getNode(), maxDataCount );
    }
}
