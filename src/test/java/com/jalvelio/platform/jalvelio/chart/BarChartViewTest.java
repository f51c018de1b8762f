/*
 * Builds a horizontal bar chart value object with two keys, one series, one colour and a width,
 * renders it through BarChartView, and checks the HTML by substring. The data and settings must
 * appear as script variables, and the bundled library code and the horizontal drawing code must be
 * inlined into the page. Matching is on exact text, so any change in JSON or variable formatting
 * breaks these checks.
 */
package com.jalvelio.platform.jalvelio.chart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.chart.ChartOrientation;
import com.jalvelio.platform.jalvelio.chart.vo.BarChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartKeyValueVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartSeriesVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;

import java.util.List;

import org.junit.jupiter.api.Test;

class BarChartViewTest {

    /**
     * The page holds the settings as script globals, the d3 libraries and the horizontal drawing
     * code; a missing resource fails the view's class initialisation.
     */
    @Test
    void horizontalBarPageHasSettingsLibrariesAndDrawingCode() {
        ChartVO chartVO = new ChartVO();
        chartVO.setName("Vendas");
        chartVO.setKeyList(List.of("Norte", "Sul"));
        chartVO.setCharSeriesList(List.of(new ChartSeriesVO("2024", List.of(
                new ChartKeyValueVO("Norte", FieldType.STRING, 12),
                new ChartKeyValueVO("Sul", FieldType.STRING, 30)))));
        chartVO.setColors(new String[]{"#1f77b4"});
        BarChartVO barChartVO = new BarChartVO(chartVO);
        barChartVO.setChartOrientation(ChartOrientation.HORIZONTAL);
        barChartVO.setWidth(640);

        String html = new BarChartView(barChartVO).getChartHtml().html();

        assertTrue(html.contains("var keys = [\"Norte\",\"Sul\"];"));
        // Each series value is serialised with keyType, key and value in that order, the key type
        // taken from the FieldType given to ChartKeyValueVO.
        assertTrue(html.contains("\"series_values\":[{\"keyType\":\"STRING\",\"key\":\"Norte\",\"value\":12}"));
        assertTrue(html.contains("var w = 640;"));
        assertTrue(html.contains("var x_scale_type = \"category\";"));
        assertTrue(html.contains("var color_palette = [\"#1f77b4\"];"));
        // These library checks pass only when the matching resources were bundled into the page.
        assertTrue(html.contains("version:\"3.5."));
        assertTrue(html.contains("d3.tip = factory"));
        assertTrue(html.contains("var d3_pt_BR = d3.locale("));
        assertTrue(html.contains("d3.legend = function"));
        // This text belongs to the horizontal drawing code, which the HORIZONTAL orientation set
        // above selects.
        assertTrue(html.contains("y0 = d3.scale.ordinal()"));
    }
}
