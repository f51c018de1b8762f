package com.jalvelio.platform.app.ui.browser.element.visualization;

import com.jalvelio.platform.core.node.chart.PieChart;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.PieChartVO;

public class PieChartVOAdapter {

    /**
     * The shared value object is built first and throws on any null series value. The size and
     * the pie settings are then copied onto it.
     */
    public static PieChartVO PieChartVOFactory(PieChart chart, ChartData chartData) throws NullChartSeriesDataException {
        ChartVO chartVO = ChartVOAdapter.ChartVOFactory(chart, chartData);
        PieChartVO pieChartVO = new PieChartVO(chartVO);
        pieChartVO.setFill(chart.isFill());
        pieChartVO.setHeight(chart.getHeight());
        pieChartVO.setShadow(chart.isShadow());
        pieChartVO.setShowDataLabels(chart.isShowDataLabels());
        pieChartVO.setSliceMargin(chart.getSliceMargin());
        pieChartVO.setWidth(chart.getWidth());
        return pieChartVO;
    }

}
