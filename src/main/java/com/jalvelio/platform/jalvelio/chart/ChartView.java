/*
 * Contract for views that render a chart as a complete jsoup HTML document.
 */
package com.jalvelio.platform.jalvelio.chart;

import org.jsoup.nodes.Document;

public interface ChartView {
    public Document getChartHtml();
}
