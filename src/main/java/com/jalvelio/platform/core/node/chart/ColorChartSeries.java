/*
 * Chart series with a single color, stored as a text property, whose small icon is a filled square
 * of that color. The color setter clears the cached icon under iconLock. getIcon rebuilds the icon
 * lazily under the same lock from the hex string and falls back to the default icon when no color
 * is set. The copy constructor turns any ChartSeries into this type.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

@ClassId("ColorChartSeries")
@NodeSpecification(
  defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ChartSeries_16x16.gif",
  children = {
    @Child(classId = "GroupTransformation", editable = true)
})
public class ColorChartSeries extends ChartSeries {

  public static final String PROP_COLOR = "color";

  private String color;
  private Icon icon;
  // Created in initProperties before the color property is added, because that property's setter
  // synchronizes on it.
  private Object iconLock;

  private static class ColorIcon implements Icon {

    private static final int iconSize = 16;
    private static final int emptyBorderSize = 2;

    private final Color color;

    public ColorIcon(final Color color) {
      this.color = color;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      g.setColor(this.color);
      // The side is 16 minus a 2-pixel border on each side, which gives 12. The square is drawn
      // offset by 2, so it sits centered in the 16x16 icon.
      final int rectSize = iconSize - (2 * emptyBorderSize);
      g.fillRect(x + emptyBorderSize, y + emptyBorderSize, rectSize, rectSize);
    }

    @Override
    public int getIconWidth() {
      return iconSize;
    }

    @Override
    public int getIconHeight() {
      return iconSize;
    }
  }

  public ColorChartSeries() {

    // Constructor
  }

  public ColorChartSeries(final ChartSeries chartSeries) {

    // Constructor

    // Base class
    super(chartSeries);
  }
  @Override
  protected void initProperties() {
    super.initProperties();
    this.iconLock = new Object();

    Property prop = null;

    // Color property
    prop = new Property(PROP_COLOR, PropertyType.TEXT, "") {
      @Override
      protected Object doGetValue() {
        return ColorChartSeries.this.color;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        ColorChartSeries.this.color = (String) newValue;
        synchronized (ColorChartSeries.this.iconLock) {
          ColorChartSeries.this.icon = null;
        }
      }
    };
    prop.setName(CoreBundle.getString("ColorChartSeries.PROP_COLOR"));
    this.getProperties().add(prop);
  }

  public String getColor() {
    return this.color;
  }

  public void setColor(final String color) {
    this.getProperties().getById(PROP_COLOR).setValue(color);
  }

  // Only SMALL is supported and any other type throws. The icon is built once per color value and
  // reused until the color changes.
  @Override
  public Icon getIcon(final IconType type) {

    synchronized (this.iconLock) {

      Icon icon;
      switch (type) {
        case SMALL:
          // A null or empty color falls back to the class's default small icon.
          if (this.color != null && !this.color.isEmpty()) {
            if (this.icon == null) {
              this.icon = new ColorIcon(ColorUtil.convertHexToColor(this.color));
            }
            icon = this.icon;
          } else {
            icon = super.getIcon(type);
          }
          break;
        default:
          throw new RuntimeException("Unsupported IconType: " + type.toString());
      }

      return icon;
    }
  }
}
