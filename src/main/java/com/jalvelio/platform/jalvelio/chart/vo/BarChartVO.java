/*
 * Carries the settings of a bar chart on top of the common data copied from another ChartVO by the
 * superclass constructor. Every property is a plain field with a getter and setter and no
 * validation. The constructor sets none of them, so the Integer, String and enum properties start
 * as null and primaryFieldCategory starts false.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

import com.jalvelio.platform.core.node.chart.ChartLegendPosition;
import com.jalvelio.platform.core.node.chart.ChartOrientation;

/**
 * Dados de um gráfico de barras: os dados comuns de ChartVO mais as propriedades das barras e dos
 * eixos.
 */
public class BarChartVO extends ChartVO {
    /**
     * Integer rather than int, so null can stand for a value never set. The boolean
     * primaryFieldCategory has no such state: unset reads the same as an explicit false.
     */
    private Integer               barPadding;
    private ChartLegendPosition   chartLegendPosition;
    private ChartOrientation      chartOrientation;
    /**
     * The axis bounds are kept as text with no parsing or range check here, so any string or null
     * passes through unchanged.
     */
    private String                minX;
    private String                maxX;
    private String                minY;
    private String                maxY;
    private boolean               primaryFieldCategory;
    private String                xAxisLabel;
    private Integer               xTickAngle;
    private String                yAxisLabel;

    public BarChartVO(ChartVO chartVO) {
        super(chartVO);
    }

    public Integer getBarPadding() {
        return barPadding;
    }

    public void setBarPadding(Integer barPadding) {
        this.barPadding = barPadding;
    }

    public ChartLegendPosition getChartLegendPosition() {
        return chartLegendPosition;
    }

    public void setChartLegendPosition(ChartLegendPosition chartLegendPosition) {
        this.chartLegendPosition = chartLegendPosition;
    }

    public ChartOrientation getChartOrientation() {
        return chartOrientation;
    }

    public void setChartOrientation(ChartOrientation chartOrientation) {
        this.chartOrientation = chartOrientation;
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
     * The lowercase x after get keeps the JavaBeans property name equal to the field. Introspector
     * turns getxAxisLabel into xAxisLabel, whereas getXAxisLabel would give XAxisLabel, since its
     * first two letters are capitals.
     */
    public String getxAxisLabel() {
        return xAxisLabel;
    }

    public void setxAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    /**
     * The matching field in LineChartVO is named xAxisTickAngle, so code copying settings between
     * the two classes must map these names by hand.
     */
    public Integer getxTickAngle() {
        return xTickAngle;
    }

    public void setxTickAngle(Integer xTickAngle) {
        this.xTickAngle = xTickAngle;
    }

    public String getyAxisLabel() {
        return yAxisLabel;
    }

    public void setyAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }
}
