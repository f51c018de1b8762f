/*
 * Builds the bar-chart value object by first building the shared chart value object from the chart
 * and its data, then copying the bar-specific layout, legend, orientation, axis range, label and
 * tick angle settings from the chart onto it.
 */
package com.jalvelio.platform.app.ui.browser.element.visualization;

import com.jalvelio.platform.core.node.chart.BarChart;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.jalvelio.chart.vo.BarChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;

public class BarChartVOAdapter {

    /**
     * A NullChartSeriesDataException from the shared build propagates before any BarChartVO is
     * created; the settings are then copied one for one, with no checks or defaults.
     */
    public static BarChartVO BarChartVOFactory(BarChart chart, ChartData chartData) throws NullChartSeriesDataException {
        ChartVO chartVO = ChartVOAdapter.ChartVOFactory(chart, chartData);
        BarChartVO barChartVO = new BarChartVO(chartVO);
        barChartVO.setBarPadding(chart.getBarPadding());
        barChartVO.setChartLegendPosition(chart.getLegendPosition());
        barChartVO.setChartOrientation(chart.getOrientation());
        barChartVO.setHeight(chart.getHeight());
        barChartVO.setMaxX(chart.getMaxX());
        barChartVO.setMaxY(chart.getMaxY());
        barChartVO.setMinX(chart.getMinX());
        barChartVO.setMinY(chart.getMinY());
        barChartVO.setPrimaryFieldCategory(chart.isPrimaryFieldCategory());
        barChartVO.setWidth(chart.getWidth());
        barChartVO.setxAxisLabel(chart.getXaxisLabel());
        barChartVO.setxTickAngle(chart.getXaxisTickAngle());
        barChartVO.setyAxisLabel(chart.getYaxisLabel());
        return barChartVO;
    }

}
