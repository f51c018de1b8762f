/*
 * Base for charts whose series are ColorChartSeries. On upgrade, a plain series is converted, and
 * any series without a color gets a default palette color picked by the current series count.
 * getColors collects each series' hex color in order. A new chart starts with one default series.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.color.ModernPalette;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;

import java.awt.Color;

abstract class MultiSeriesChart extends Chart {

  public MultiSeriesChart() {

    // Constructor
  }

  @Override
  protected Node upgradeChildNode(final Node childNode) {
    // ChartSeries -> ColorChartSeries
    if (childNode instanceof ChartSeries) {
      ColorChartSeries colorChartSeries;
      if (childNode instanceof ColorChartSeries) {
        colorChartSeries = (ColorChartSeries) childNode;
      } else {
        colorChartSeries = new ColorChartSeries((ChartSeries) childNode);
      }
      // Adjust color
      if (colorChartSeries.getColor().isEmpty()) {
        // The current series count serves as the palette index; for example, with two series
        // present the color at index 2 is taken.
        int index = this.getSeries().size();
        final Color color = ColorUtil.getColorAt(ModernPalette.DEFAULT, index);
        final String hexColor = ColorUtil.convertColorToHex(color);
        colorChartSeries.setColor(hexColor);
      }
      return colorChartSeries;
    } else {
      return super.upgradeChildNode(childNode);
    }
  }

  @Override
  public String[] getColors() {

    final String[] hexColors = new String[this.getSeries().size()];
    for (int i = 0; i < this.getSeries().size(); i++) {
      // Casts every series, so it relies on each child already being a ColorChartSeries, as
      // upgradeChildNode and initDefaultChildren provide.
      final ColorChartSeries series = (ColorChartSeries) this.getSeries().get(i);
      hexColors[i] = series.getColor();
    }
    return hexColors;
  }

  @Override
  protected void initDefaultChildren() {
    super.initDefaultChildren();

    // Series

    final ColorChartSeries chartSeries = NodeBuilder.createDefaultInstance(ColorChartSeries.class);
    this.getChildren().add(chartSeries);
  }
}
