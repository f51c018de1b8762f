/*
 * Picks the chart view that matches the chart's concrete type (bar, pie or line), builds its value
 * object through the matching adapter and returns the HTML document that view produces.
 */
package com.jalvelio.platform.app.ui.browser.element.visualization;

import com.jalvelio.platform.core.node.chart.BarChart;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.LineChart;
import com.jalvelio.platform.core.node.chart.PieChart;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.jalvelio.chart.BarChartView;
import com.jalvelio.platform.jalvelio.chart.ChartView;
import com.jalvelio.platform.jalvelio.chart.LineChartView;
import com.jalvelio.platform.jalvelio.chart.PieChartView;

import org.jsoup.nodes.Document;

public class DataVisualizationDispatcher {

    /**
     * Any other chart type ends in a RuntimeException, and a NullChartSeriesDataException from an
     * adapter passes straight to the caller. The type checks run in order, so a chart that is an
     * instance of more than one of these types is handled by the first match.
     */
    public Document getChartHtml(Chart chart, ChartData chartData) throws NullChartSeriesDataException {
        Document doc = null;
        ChartView chartView = null;
        if(chart instanceof BarChart) {
            chartView = new BarChartView(BarChartVOAdapter.BarChartVOFactory((BarChart)chart, chartData));
        } else if(chart instanceof PieChart) {
            chartView = new PieChartView(PieChartVOAdapter.PieChartVOFactory((PieChart)chart, chartData));
        } else if(chart instanceof LineChart) {
            chartView = new LineChartView(LineChartVOAdapter.LineChartVOFactory((LineChart)chart, chartData));
        }
        if(chartView != null) {
            doc = chartView.getChartHtml();
        } else {
            throw new RuntimeException("Chart não encontrado.");
        }
        return doc;
    }

}
