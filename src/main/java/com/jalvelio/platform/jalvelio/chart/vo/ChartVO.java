/*
 * Turns a Chart definition and its computed ChartData into plain view objects: a list of formatted
 * key labels plus one series object per chart series holding that series' points.
 * newInstanceFromChart drives the build and calls getChartKeyValueList once per series, passing
 * the series' position as the column index into ChartData. The label and series lists are built
 * fresh, while the ChartData reference is kept as given.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.runtime.chart.ChartData;

import java.util.ArrayList;
import java.util.List;

public class ChartVO {
    protected ChartData           chartData;
    /**
     * One entry per chart series, in the same order as chart.getSeries().
     */
    private List<ChartSeriesVO>   charSeriesList;
    private List<String>          keyList;
    private String                name;
    private String[]              colors;
    private Integer               width;
    private Integer               height;

    public ChartVO() {
    }

    /**
     * Shallow copy: the new object shares the same ChartData, lists and colors array with the
     * source.
     */
    public ChartVO(ChartVO chartVO) {
        this.chartData = chartVO.chartData;
        this.charSeriesList = chartVO.charSeriesList;
        this.keyList = chartVO.keyList;
        this.name = chartVO.name;
        this.colors = chartVO.colors;
    }

    public List<ChartSeriesVO> getCharSeriesList() {
        return charSeriesList;
    }

    public void setCharSeriesList(List<ChartSeriesVO> charSeriesList) {
        this.charSeriesList = charSeriesList;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getColors() {
        return colors;
    }

    public void setColors(String[] colors) {
        this.colors = colors;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public static ChartVO newInstanceFromChart(Chart chart, ChartData chartData) {
        ChartVO chartVO = new ChartVO();
        chartVO.setChartData(chartData);

        List<String> keyList = new ArrayList<>();
        // Key labels are formatted once with the first series' primary field type; each series'
        // own points use that series' type in getChartKeyValueList.
        FieldType primaryFieldType = chart.getSeries().getFirst().getPrimaryField().getFieldType();
        for (Object key : chartData.getKeys()) {
            keyList.add(FieldUtil.toStringValue(primaryFieldType, key));
        }

        chartVO.setKeyList(keyList);

        List<ChartSeriesVO> charSeriesList = new ArrayList<>();
        // The counter is incremented after each call, so the first series reads column 0 of
        // ChartData, the second column 1, and so on.
        int series = 0;
        for (ChartSeries cSeries : chart.getSeries()) {
            charSeriesList.add(new ChartSeriesVO(cSeries.getName(), getChartKeyValueList(cSeries, series++, chartData)));
        }

        chartVO.setCharSeriesList(charSeriesList);

        return chartVO;
    }

    /**
     * Builds one series by walking every ChartData key in order and reading the value at
     * seriesIndex. Keys whose value is null are skipped, so a series list can be shorter than
     * keyList and must be matched by key text, not by position.
     */
    protected static List<ChartKeyValueVO> getChartKeyValueList(ChartSeries cSeries,
                                                                int seriesIndex,
                                                                ChartData chartData) {
        List<ChartKeyValueVO> listKeyValue = new ArrayList<>();
        FieldType primaryFieldType = cSeries.getPrimaryField().getFieldType();
        chartData.getKeys().stream().forEach((Object key) -> {
            String value = FieldUtil.toStringValue(primaryFieldType, key);
            Number valueNum = chartData.get(key, seriesIndex);
            if (valueNum != null) {
                // longValue truncates fractional values, for example 2.7 becomes 2.
                listKeyValue.add(new ChartKeyValueVO(value, primaryFieldType, valueNum.longValue()));
            }
        });

        // When the data is reduced-grouped, an "Outros" entry with a STRING key type is appended
        // after the keyed entries if this series' group value is non-null.
        if (chartData.isReducedGrouped()) {
            Number groupValue = chartData.getReducedGroupValue(seriesIndex);
            if (groupValue != null) {
                listKeyValue.add(new ChartKeyValueVO("Outros", FieldType.STRING, groupValue.longValue()));
            }
        }

        return listKeyValue;
    }
}
