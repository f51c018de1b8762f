/*
 * Builds data for a chart grid node by handing its whole chart list to one ChartsDataInfoBuilder,
 * which creates a ChartDataInfoBuilder for each chart and gathers their results in chart order.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.element.presentation.ChartGrid;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.PresentationViewManager;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ChartGrid", type = "Manager" )
public class ChartGridManager extends PresentationViewManager<ChartGrid> {
    @Override
    public DataInfoBuilder newDataInfoBuilder(ExecutionContext context, DataSet dataSet, int maxDataCount ) {
        // Every chart gets the same maxDataCount, and dataSet is not used.
        return new ChartsDataInfoBuilder( context, getNode().getCharts(), maxDataCount );
    }
}
