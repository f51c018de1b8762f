/*
 * Supplies the data builder for a pie chart node by returning a new ChartDataInfoBuilder for the
 * node from getNode(), forwarding the context and the per-series row limit as they are.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.chart.PieChart;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.PresentationViewManager;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "PieChart", type = "Manager" )
public class PieChartManager extends PresentationViewManager<PieChart> {
    @Override
    public DataInfoBuilder newDataInfoBuilder( ExecutionContext context, DataSet dataSet, int maxDataCount ) {
        // The dataSet argument plays no part here.
        return new ChartDataInfoBuilder( context, getNode(), maxDataCount );
    }
}
