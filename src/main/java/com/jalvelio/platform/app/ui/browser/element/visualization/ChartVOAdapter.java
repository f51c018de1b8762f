/*
 * Converts a chart definition and its data into the shared chart value object that the bar, line
 * and pie adapters wrap. Each series becomes a list of key-value points, with keys turned into
 * strings according to the type of that series' primary field. A separate list of string keys is
 * built using the first series' field type.
 */
package com.jalvelio.platform.app.ui.browser.element.visualization;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.jalvelio.chart.vo.ChartKeyValueVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartSeriesVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;

import java.util.ArrayList;
import java.util.List;

public class ChartVOAdapter {

    public static ChartVO ChartVOFactory(Chart chart, ChartData chartData) throws NullChartSeriesDataException {
        List<ChartSeriesVO> chartSeries = new ArrayList<>();
        ChartVO chartVO = new ChartVO();
        chartVO.setChartData(chartData);
        chartVO.setName(chart.getName());
        chartVO.setColors(chart.getColors());
        // iSerie is the series index into chartData, so the chart's series order must match the
        // data's series order.
        int iSerie = 0;
        for (ChartSeries cSeriesVO : chart.getSeries()) {
            String seriesName = cSeriesVO.getName();
            FieldType primaryFieldType = cSeriesVO.getPrimaryField().getFieldType();
            List<ChartKeyValueVO> seriesValues = new ArrayList<>();
            for (Object key : chartData.getKeys()) {
                String keyValue = FieldUtil.toStringValue(primaryFieldType, key);
                // A null value for any key aborts the whole conversion with
                // NullChartSeriesDataException instead of skipping the point. Values are truncated
                // to long, so 2.7 becomes 2.
                Number value = chartData.get(key, iSerie);
                if (value != null) {
                    seriesValues.add(new ChartKeyValueVO(keyValue, primaryFieldType, value.longValue()));
                } else {
                    throw new NullChartSeriesDataException("Série de dados contém registro com valor NULO.");
                }
            }
            chartSeries.add(new ChartSeriesVO(seriesName, seriesValues));
            iSerie++;
        }
        chartVO.setCharSeriesList(chartSeries);
        // The shared key list uses the first series' primary field type for every key, even when
        // other series use a different field type.
        FieldType primaryFieldType = chart.getSeries().getFirst().getPrimaryField().getFieldType();
        List<String> keyList = new ArrayList<>();
        chartData.getKeys().stream().forEach((key) -> {
            keyList.add(FieldUtil.toStringValue(primaryFieldType, key));
        });
        chartVO.setKeyList(keyList);
        return chartVO;
    }

}
