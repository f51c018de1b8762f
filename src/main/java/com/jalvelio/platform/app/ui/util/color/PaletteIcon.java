/*
 * Swing icon that paints one filled box per color, either in a row (orientation 0) or in a column
 * (orientation 1). Each constructor takes its colors from a different source: an encoded palette
 * string, a single color, a ColorBrewer scheme with a color count, or a ModernPalette. Margin and
 * gap start at zero and are set afterwards. getIconWidth and getIconHeight use the same box size,
 * gap and margin as paintIcon, so the reported size fits the painted boxes.
 */
package com.jalvelio.platform.app.ui.util.color;

import com.jalvelio.platform.core.color.ColorBrewer;
import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.color.ModernPalette;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that renders a color palette.
 */
class PaletteIcon implements Icon {
    
    /**
     * Fixed at construction; only box size, spacing and orientation can change later.
     */
    private final Color[] colors;
    
    // Orientation (0 = horizontal, 1 = vertical).
    private int orientation;
    
    // Height of a color box.
    private int colorHeight;
    
    // Width of a color box.
    private int colorWidth;
    
    // Margin of rendering position.
    private int margin;
    
    // Space between color boxes.
    private int colorGap;
    
    public PaletteIcon(String colorPalette, int colorWidth, int colorHeight, int orientation) {
        checkOrientation(orientation);
        this.orientation = orientation;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        colors = ColorUtil.decodeColors(colorPalette);
        init();
    }
    
    /**
     * Only one box, so orientation is fixed to 0 without a check.
     */
    public PaletteIcon(Color color, int colorWidth, int colorHeight) {
        this.orientation = 0;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        colors = new Color[] { color };
        init();
    }
    
    public PaletteIcon(ColorBrewer brewer, int colorCount, int colorWidth, int colorHeight, int orientation) {
        checkOrientation(orientation);
        this.orientation = orientation;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        colors = brewer.getColorPalette(colorCount);
        init();
    }

    public PaletteIcon(ModernPalette colorPalette, int colorWidth, int colorHeight, int orientation) {
        checkOrientation(orientation);
        this.orientation = orientation;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        colors = colorPalette.getColors();
        init();
    }
    
    private void checkOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("Invalid orientation.");
        }
    }
    
    /**
     * Resets margin and gap; every constructor calls it, so spacing must be set after
     * construction.
     */
    private void init() {
        margin = 0;
        colorGap = 0;
    }

    public int getColorHeight() {
        return colorHeight;
    }

    public int getColorWidth() {
        return colorWidth;
    }

    public int getMargin() {
        return margin;
    }

    public int getColorGap() {
        return colorGap;
    }

    public void setColorHeight(int colorHeight) {
        this.colorHeight = colorHeight;
    }

    public void setColorWidth(int colorWidth) {
        this.colorWidth = colorWidth;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setColorGap(int colorGap) {
        this.colorGap = colorGap;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int iconOrientation) {
        this.orientation = iconOrientation;
    }

    /**
     * Box i is offset by i times box size plus gap; for example, with width 16, gap 4 and margin
     * 1, the boxes in a row start at x+1, x+21 and x+41.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            switch (orientation) {
                case 0:
                    // Draw boxes side by side.
                    g.fillRect(x + margin + i * (colorWidth + colorGap), y + margin, colorWidth, colorHeight);
                    break;
                case 1:
                    // Draw boxes stacked vertically.
                    g.fillRect(x + margin, y + margin + i * (colorHeight + colorGap), colorWidth, colorHeight);
                    break;
            }
        }
    }

    @Override
    public int getIconWidth() {
        if (orientation == 0) {
            // For n boxes there are n-1 gaps plus a margin on both sides; for example, 3 boxes of
            // width 16 with gap 4 and margin 1 give 48 + 8 + 2 = 58.
            return (colorWidth * colors.length) + (colorGap * (colors.length - 1)) + (margin * 2);
        } else {
            return colorWidth + (margin * 2);
        }
    }

    @Override
    public int getIconHeight() {
        // Mirrors getIconWidth: the stacked side adds up the boxes and the gaps between them, and
        // the other side is one box plus both margins.
        if (orientation == 1) {
            return (colorHeight * colors.length) + (colorGap * (colors.length - 1)) + (margin * 2);
        } else {
            return colorHeight + (margin * 2);
        }
    }
    
}
