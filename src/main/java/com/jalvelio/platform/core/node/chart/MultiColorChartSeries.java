/*
 * Chart series colored by a palette that is stored as an encoded text property and defaults to the
 * encoded default palette. Its icon is a strip of one narrow bar per palette color. Changing the
 * palette clears the cached icon under iconLock. getIcon rebuilds the icon lazily under the same
 * lock by decoding the palette and falls back to the default icon when the palette is null or
 * empty.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.color.ModernPalette;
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

@ClassId("MultiColorChartSeries")
@NodeSpecification(
  defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ChartSeries_16x16.gif",
  children = {
    @Child(classId = "GroupTransformation", editable = true)
})
public class MultiColorChartSeries extends ChartSeries {

  public static final String PROP_COLOR_PALETTE = "colorPalette";

  private String colorPalette;
  private Icon icon;
  private Object iconLock;

  // The width grows with the palette, at 3 pixels per color, so a 5-color palette gives a
  // 15-pixel-wide, 16-pixel-high icon.
  private static class MultiColorIcon implements Icon {

    private static final int iconHeight = 16;
    private static final int colorWidth = 3;
    private static final int emptyBorderSize = 2;

    private final Color[] colors;
    private final int iconWidth;

    public MultiColorIcon(final Color[] colors) {
      this.colors = colors;
      this.iconWidth = colors.length * colorWidth;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      // Bars are 12 pixels high after a 2-pixel border at top and bottom. They are laid left to
      // right from x with no horizontal border, each 3 pixels wide.
      final int rectHeight = iconHeight - (2 * emptyBorderSize);
      int rectY = y + emptyBorderSize;
      int rectX = x;
      for (int i = 0; i < this.colors.length; i++) {
        g.setColor(this.colors[i]);
        g.fillRect(rectX, rectY, colorWidth, rectHeight);
        rectX += colorWidth;
      }
    }

    @Override
    public int getIconWidth() {
      return this.iconWidth;
    }

    @Override
    public int getIconHeight() {
      return iconHeight;
    }
  }

  public MultiColorChartSeries() {

    // Constructor
  }

  public MultiColorChartSeries(final ChartSeries chartSeries) {

    // Constructor

    // Base class
    super(chartSeries);
  }

  @Override
  protected void initProperties() {
    super.initProperties();
    // Created before the palette property is added, because that property's setter synchronizes on
    // this lock.
    this.iconLock = new Object();

    Property prop = null;

    // Color palette property
    prop = new Property(PROP_COLOR_PALETTE, PropertyType.TEXT, ColorUtil.encodePalette(ModernPalette.DEFAULT)) {
      @Override
      protected Object doGetValue() {
        return MultiColorChartSeries.this.colorPalette;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        MultiColorChartSeries.this.colorPalette = (String) newValue;
        synchronized (MultiColorChartSeries.this.iconLock) {
          MultiColorChartSeries.this.icon = null;
        }
      }
    };
    prop.setName(CoreBundle.getString("MultiColorChartSeries.PROP_COLOR_PALETTE"));
    this.getProperties().add(prop);
  }

  public String getColorPalette() {
    return this.colorPalette;
  }

  public void setColorPalette(final String colorPalette) {
    this.getProperties().getById(PROP_COLOR_PALETTE).setValue(colorPalette);
  }

  // Only SMALL is supported and any other type throws. The icon is reused until the palette
  // changes.
  @Override
  public Icon getIcon(final IconType type) {

    synchronized (this.iconLock) {

      Icon icon;
      switch (type) {
        case SMALL:
          if (this.colorPalette != null && !this.colorPalette.isEmpty()) {
            if (this.icon == null) {
              // Decodes the palette string into colors once per palette value.
              this.icon = new MultiColorIcon(ColorUtil.decodeColors(this.colorPalette));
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
