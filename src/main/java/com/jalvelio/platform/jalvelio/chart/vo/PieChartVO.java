/*
 * Adds pie-specific flags and a slice margin to the common chart data copied from another ChartVO,
 * as plain properties with no validation.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

/**
 * Dados de um gráfico de pizza: os dados comuns de ChartVO mais o preenchimento, a sombra, os
 * rótulos e a margem entre as fatias.
 */
public class PieChartVO extends ChartVO {
    private boolean               fill;
    private boolean               shadow;
    private boolean               showDataLabels;
    /**
     * The only nullable property here. The three booleans start false, while sliceMargin stays
     * null until set.
     */
    private Integer               sliceMargin;

    public PieChartVO(ChartVO chartVO) {
        super(chartVO);
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isShowDataLabels() {
        return showDataLabels;
    }

    public void setShowDataLabels(boolean showDataLabels) {
        this.showDataLabels = showDataLabels;
    }

    public Integer getSliceMargin() {
        return sliceMargin;
    }

    public void setSliceMargin(Integer sliceMargin) {
        this.sliceMargin = sliceMargin;
    }
}
