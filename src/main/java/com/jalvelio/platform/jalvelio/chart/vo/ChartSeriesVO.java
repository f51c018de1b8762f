/*
 * Pairs a series name with its list of key/value points; the list is stored as given, not copied.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

import java.util.List;

public class ChartSeriesVO {
    private String                    series_name;
    private List<ChartKeyValueVO>     series_values;

    public ChartSeriesVO(String series_name, List<ChartKeyValueVO> series_values) {
        this.series_name = series_name;
        this.series_values = series_values;
    }

    /**
     * This constructor leaves series_values null until setSeries_values is called, so readers of
     * the list must handle null.
     */
    public ChartSeriesVO(String series_name) {
        this.series_name = series_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public List<ChartKeyValueVO> getSeries_values() {
        return series_values;
    }

    public void setSeries_values(List<ChartKeyValueVO> series_values) {
        this.series_values = series_values;
    }
}
