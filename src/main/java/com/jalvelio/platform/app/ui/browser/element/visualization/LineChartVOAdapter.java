/*
 * Builds the line-chart value object by building the shared chart value object first, then copying
 * the line chart's size, legend, fill, axis range, label and tick angle settings onto it.
 */
package com.jalvelio.platform.app.ui.browser.element.visualization;

import com.jalvelio.platform.core.node.chart.LineChart;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.LineChartVO;

public class LineChartVOAdapter {

    /**
     * A null series value stops the build with NullChartSeriesDataException before any line
     * setting is copied.
     */
    public static LineChartVO LineChartVOFactory(LineChart chart, ChartData chartData) throws NullChartSeriesDataException {
        ChartVO chartVO = ChartVOAdapter.ChartVOFactory(chart, chartData);
        LineChartVO lineChartVO = new LineChartVO(chartVO);
        lineChartVO.setChartLegendPosition(chart.getLegendPosition());
        lineChartVO.setFill(chart.isFill());
        lineChartVO.setHeight(chart.getHeight());
        lineChartVO.setMaxX(chart.getMaxX());
        lineChartVO.setMaxY(chart.getMaxY());
        lineChartVO.setMinX(chart.getMinX());
        lineChartVO.setMinY(chart.getMinY());
        lineChartVO.setPrimaryFieldCategory(chart.isPrimaryFieldCategory());
        lineChartVO.setWidth(chart.getWidth());
        lineChartVO.setxAxisLabel(chart.getXaxisLabel());
        lineChartVO.setyAxisLabel(chart.getYaxisLabel());
        lineChartVO.setxAxisTickAngle(chart.getXaxisTickAngle());
        return lineChartVO;
    }

}
