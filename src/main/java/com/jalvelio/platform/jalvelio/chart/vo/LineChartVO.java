/*
 * Carries the settings of a line or area chart over the common data copied from another ChartVO.
 * It repeats BarChartVO's legend and axis settings without bar padding or orientation, and adds a
 * fill flag, all as plain properties with no validation.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

import com.jalvelio.platform.core.node.chart.ChartLegendPosition;

/**
 * Dados de um gráfico de linhas ou de área: os dados comuns de ChartVO mais as propriedades dos
 * eixos e o preenchimento da área.
 */
public class LineChartVO extends ChartVO {
    private ChartLegendPosition   chartLegendPosition;
    /**
     * Primitive like primaryFieldCategory, so it reads false until set, which is indistinguishable
     * from an explicit false.
     */
    private boolean               fill;
    private String                minX;
    private String                maxX;
    private String                minY;
    private String                maxY;
    private boolean               primaryFieldCategory;
    private String                xAxisLabel;
    private Integer               xAxisTickAngle;
    private String                yAxisLabel;

    public LineChartVO(ChartVO chartVO) {
        super(chartVO);
    }

    public ChartLegendPosition getChartLegendPosition() {
        return chartLegendPosition;
    }

    public void setChartLegendPosition(ChartLegendPosition chartLegendPosition) {
        this.chartLegendPosition = chartLegendPosition;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public String getMinX() {
        return minX;
    }

    public void setMinX(String minX) {
        this.minX = minX;
    }

    public String getMaxX() {
        return maxX;
    }

    public void setMaxX(String maxX) {
        this.maxX = maxX;
    }

    public String getMinY() {
        return minY;
    }

    public void setMinY(String minY) {
        this.minY = minY;
    }

    public String getMaxY() {
        return maxY;
    }

    public void setMaxY(String maxY) {
        this.maxY = maxY;
    }

    public boolean isPrimaryFieldCategory() {
        return primaryFieldCategory;
    }

    public void setPrimaryFieldCategory(boolean primaryFieldCategory) {
        this.primaryFieldCategory = primaryFieldCategory;
    }

    /**
     * Same accessor naming as the other axis properties. A lowercase x keeps the bean property
     * name equal to the field name.
     */
    public String getxAxisLabel() {
        return xAxisLabel;
    }

    public void setxAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    /**
     * Integer, so null means the angle was never set. BarChartVO names its matching field
     * xTickAngle.
     */
    public Integer getxAxisTickAngle() {
        return xAxisTickAngle;
    }

    public void setxAxisTickAngle(Integer xAxisTickAngle) {
        this.xAxisTickAngle = xAxisTickAngle;
    }

    public String getyAxisLabel() {
        return yAxisLabel;
    }

    public void setyAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }
}
