/*
 * Enum of named palettes, each with a type, a color-blind-safe flag and a fixed list of RGB
 * colors. getColorPalette turns a palette into any requested number of Colors: qualitative lists
 * are cycled, and the others are sampled by linear interpolation between neighboring entries. The
 * static getters filter values() by type and flag, in declaration order.
 */
package com.jalvelio.platform.core.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Paletas de cores ColorBrewer (qualitativas, sequenciais e divergentes). Os nomes das constantes
 * são gravados nas paletas codificadas ("colorBrewer:NOME") e não devem mudar.
 */
public enum ColorBrewer {

    // Qualitativas
    Accent(PaletteType.QUALITATIVE, false, new int[]{ 0x7fc97f, 0xbeaed4, 0xfdc086, 0xffff99, 0x386cb0, 0xf0027f, 0xbf5b17, 0x666666 }),
    Dark2(PaletteType.QUALITATIVE, true, new int[]{ 0x1b9e77, 0xd95f02, 0x7570b3, 0xe7298a, 0x66a61e, 0xe6ab02, 0xa6761d, 0x666666 }),
    Paired(PaletteType.QUALITATIVE, true, new int[]{ 0xa6cee3, 0x1f78b4, 0xb2df8a, 0x33a02c, 0xfb9a99, 0xe31a1c, 0xfdbf6f, 0xff7f00, 0xcab2d6, 0x6a3d9a, 0xffff99, 0xb15928 }),
    Pastel1(PaletteType.QUALITATIVE, false, new int[]{ 0xfbb4ae, 0xb3cde3, 0xccebc5, 0xdecbe4, 0xfed9a6, 0xffffcc, 0xe5d8bd, 0xfddaec, 0xf2f2f2 }),
    Pastel2(PaletteType.QUALITATIVE, false, new int[]{ 0xb3e2cd, 0xfdcdac, 0xcbd5e8, 0xf4cae4, 0xe6f5c9, 0xfff2ae, 0xf1e2cc, 0xcccccc }),
    Set1(PaletteType.QUALITATIVE, false, new int[]{ 0xe41a1c, 0x377eb8, 0x4daf4a, 0x984ea3, 0xff7f00, 0xffff33, 0xa65628, 0xf781bf, 0x999999 }),
    Set2(PaletteType.QUALITATIVE, true, new int[]{ 0x66c2a5, 0xfc8d62, 0x8da0cb, 0xe78ac3, 0xa6d854, 0xffd92f, 0xe5c494, 0xb3b3b3 }),
    Set3(PaletteType.QUALITATIVE, false, new int[]{ 0x8dd3c7, 0xffffb3, 0xbebada, 0xfb8072, 0x80b1d3, 0xfdb462, 0xb3de69, 0xfccde5, 0xd9d9d9, 0xbc80bd, 0xccebc5, 0xffed6f }),

    // Sequenciais
    Blues(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7fbff, 0xdeebf7, 0xc6dbef, 0x9ecae1, 0x6baed6, 0x4292c6, 0x2171b5, 0x08519c, 0x08306b }),
    /**
     * Each sequential palette here has 9 entries, so in getColorPalette hexColors.length - 1 is 8
     * for them.
     */
    BuGn(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7fcfd, 0xe5f5f9, 0xccece6, 0x99d8c9, 0x66c2a4, 0x41ae76, 0x238b45, 0x006d2c, 0x00441b }),
    BuPu(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7fcfd, 0xe0ecf4, 0xbfd3e6, 0x9ebcda, 0x8c96c6, 0x8c6bb1, 0x88419d, 0x810f7c, 0x4d004b }),
    GnBu(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7fcf0, 0xe0f3db, 0xccebc5, 0xa8ddb5, 0x7bccc4, 0x4eb3d3, 0x2b8cbe, 0x0868ac, 0x084081 }),
    Greens(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7fcf5, 0xe5f5e0, 0xc7e9c0, 0xa1d99b, 0x74c476, 0x41ab5d, 0x238b45, 0x006d2c, 0x00441b }),
    Greys(PaletteType.SEQUENTIAL, true, new int[]{ 0xffffff, 0xf0f0f0, 0xd9d9d9, 0xbdbdbd, 0x969696, 0x737373, 0x525252, 0x252525, 0x000000 }),
    Oranges(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff5eb, 0xfee6ce, 0xfdd0a2, 0xfdae6b, 0xfd8d3c, 0xf16913, 0xd94801, 0xa63603, 0x7f2704 }),
    OrRd(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff7ec, 0xfee8c8, 0xfdd49e, 0xfdbb84, 0xfc8d59, 0xef6548, 0xd7301f, 0xb30000, 0x7f0000 }),
    PuBu(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff7fb, 0xece7f2, 0xd0d1e6, 0xa6bddb, 0x74a9cf, 0x3690c0, 0x0570b0, 0x045a8d, 0x023858 }),
    PuBuGn(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff7fb, 0xece2f0, 0xd0d1e6, 0xa6bddb, 0x67a9cf, 0x3690c0, 0x02818a, 0x016c59, 0x014636 }),
    PuRd(PaletteType.SEQUENTIAL, true, new int[]{ 0xf7f4f9, 0xe7e1ef, 0xd4b9da, 0xc994c7, 0xdf65b0, 0xe7298a, 0xce1256, 0x980043, 0x67001f }),
    Purples(PaletteType.SEQUENTIAL, true, new int[]{ 0xfcfbfd, 0xefedf5, 0xdadaeb, 0xbcbddc, 0x9e9ac8, 0x807dba, 0x6a51a3, 0x54278f, 0x3f007d }),
    RdPu(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff7f3, 0xfde0dd, 0xfcc5c0, 0xfa9fb5, 0xf768a1, 0xdd3497, 0xae017e, 0x7a0177, 0x49006a }),
    Reds(PaletteType.SEQUENTIAL, true, new int[]{ 0xfff5f0, 0xfee0d2, 0xfcbba1, 0xfc9272, 0xfb6a4a, 0xef3b2c, 0xcb181d, 0xa50f15, 0x67000d }),
    YlGn(PaletteType.SEQUENTIAL, true, new int[]{ 0xffffe5, 0xf7fcb9, 0xd9f0a3, 0xaddd8e, 0x78c679, 0x41ab5d, 0x238443, 0x006837, 0x004529 }),
    YlGnBu(PaletteType.SEQUENTIAL, true, new int[]{ 0xffffd9, 0xedf8b1, 0xc7e9b4, 0x7fcdbb, 0x41b6c4, 0x1d91c0, 0x225ea8, 0x253494, 0x081d58 }),
    YlOrBr(PaletteType.SEQUENTIAL, true, new int[]{ 0xffffe5, 0xfff7bc, 0xfee391, 0xfec44f, 0xfe9929, 0xec7014, 0xcc4c02, 0x993404, 0x662506 }),
    YlOrRd(PaletteType.SEQUENTIAL, true, new int[]{ 0xffffcc, 0xffeda0, 0xfed976, 0xfeb24c, 0xfd8d3c, 0xfc4e2a, 0xe31a1c, 0xbd0026, 0x800026 }),

    // Divergentes
    BrBG(PaletteType.DIVERGING, true, new int[]{ 0x543005, 0x8c510a, 0xbf812d, 0xdfc27d, 0xf6e8c3, 0xf5f5f5, 0xc7eae5, 0x80cdc1, 0x35978f, 0x01665e, 0x003c30 }),
    /**
     * Each diverging palette has 11 entries; with colorCount 1 the middle one, index 5, is
     * returned.
     */
    PiYG(PaletteType.DIVERGING, true, new int[]{ 0x8e0152, 0xc51b7d, 0xde77ae, 0xf1b6da, 0xfde0ef, 0xf7f7f7, 0xe6f5d0, 0xb8e186, 0x7fbc41, 0x4d9221, 0x276419 }),
    PRGn(PaletteType.DIVERGING, true, new int[]{ 0x40004b, 0x762a83, 0x9970ab, 0xc2a5cf, 0xe7d4e8, 0xf7f7f7, 0xd9f0d3, 0xa6dba0, 0x5aae61, 0x1b7837, 0x00441b }),
    PuOr(PaletteType.DIVERGING, true, new int[]{ 0x7f3b08, 0xb35806, 0xe08214, 0xfdb863, 0xfee0b6, 0xf7f7f7, 0xd8daeb, 0xb2abd2, 0x8073ac, 0x542788, 0x2d004b }),
    RdBu(PaletteType.DIVERGING, true, new int[]{ 0x67001f, 0xb2182b, 0xd6604d, 0xf4a582, 0xfddbc7, 0xf7f7f7, 0xd1e5f0, 0x92c5de, 0x4393c3, 0x2166ac, 0x053061 }),
    RdGy(PaletteType.DIVERGING, false, new int[]{ 0x67001f, 0xb2182b, 0xd6604d, 0xf4a582, 0xfddbc7, 0xffffff, 0xe0e0e0, 0xbababa, 0x878787, 0x4d4d4d, 0x1a1a1a }),
    RdYlBu(PaletteType.DIVERGING, true, new int[]{ 0xa50026, 0xd73027, 0xf46d43, 0xfdae61, 0xfee090, 0xffffbf, 0xe0f3f8, 0xabd9e9, 0x74add1, 0x4575b4, 0x313695 }),
    RdYlGn(PaletteType.DIVERGING, false, new int[]{ 0xa50026, 0xd73027, 0xf46d43, 0xfdae61, 0xfee08b, 0xffffbf, 0xd9ef8b, 0xa6d96a, 0x66bd63, 0x1a9850, 0x006837 }),
    Spectral(PaletteType.DIVERGING, false, new int[]{ 0x9e0142, 0xd53e4f, 0xf46d43, 0xfdae61, 0xfee08b, 0xffffbf, 0xe6f598, 0xabdda4, 0x66c2a5, 0x3288bd, 0x5e4fa2 });

    /**
     * Groups palettes for the static getters and picks the sampling rule in getColorPalette.
     */
    private enum PaletteType { QUALITATIVE, SEQUENTIAL, DIVERGING }

    private final PaletteType paletteType;
    /**
     * Set for each constant and read only by getPalettes when colorBlindSafeOnly is true.
     */
    private final boolean colorBlindSafe;
    /**
     * Each int is 0xRRGGBB, the full range of the palette.
     */
    private final int[] hexColors;

    /**
     * The array is stored as given; getColorPalette only reads it.
     */
    ColorBrewer(PaletteType paletteType, boolean colorBlindSafe, int[] hexColors) {
        this.paletteType = paletteType;
        this.colorBlindSafe = colorBlindSafe;
        this.hexColors = hexColors;
    }

    /**
     * Retorna {@code colorCount} cores. Paletas qualitativas dão suas primeiras cores, repetindo-as
     * se forem pedidas mais cores do que existem; sequenciais e divergentes são amostradas
     * uniformemente do início ao fim da paleta.
     */
    public Color[] getColorPalette(int colorCount) {
        // colorCount 0 returns an empty array; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        Color[] colors = new Color[colorCount];
        for (int i = 0; i < colorCount; i++) {
            if (paletteType == PaletteType.QUALITATIVE) {
                // Cycles through the list: Set1 has 9 colors, so i = 9 reuses the first color and
                // i = 10 the second.
                colors[i] = new Color(hexColors[i % hexColors.length]);
            } else if (colorCount == 1) {
                // With one color there is no span to sample, so the middle entry is used, index 4
                // for a 9-entry list.
                colors[i] = new Color(hexColors[hexColors.length / 2]);
            } else {
                // Spreads the samples evenly from entry 0 to the last entry; with 9 entries,
                // colorCount 5 gives positions 0, 2, 4, 6 and 8, and colorCount 4 gives 0, 2.667,
                // 5.333 and 8.
                double position = (double) i * (hexColors.length - 1) / (colorCount - 1);
                int index = (int) position;
                // The last sample lands on the final index, which has no next entry to blend with,
                // so it takes the last color directly.
                if (index >= hexColors.length - 1) {
                    colors[i] = new Color(hexColors[hexColors.length - 1]);
                } else {
                    // Blends the two neighbors by the fractional part; position 2.667 mixes
                    // entries 2 and 3 at fraction 0.667, two thirds of the way toward entry 3.
                    colors[i] = interpolate(new Color(hexColors[index]), new Color(hexColors[index + 1]), position - index);
                }
            }
        }
        return colors;
    }

    private static Color interpolate(Color c1, Color c2, double fraction) {
        // Each channel moves linearly from c1 to c2 and is rounded; red 100 to 200 at fraction
        // 0.25 gives 125. The result lies between the two inputs, so it stays within 0..255.
        return new Color(
                (int) Math.round(c1.getRed() + (c2.getRed() - c1.getRed()) * fraction),
                (int) Math.round(c1.getGreen() + (c2.getGreen() - c1.getGreen()) * fraction),
                (int) Math.round(c1.getBlue() + (c2.getBlue() - c1.getBlue()) * fraction));
    }

    /**
     * @param colorBlindSafeOnly quando {@code true}, só as paletas seguras para daltônicos.
     */
    public static ColorBrewer[] getQualitativeColorPalettes(boolean colorBlindSafeOnly) {
        return getPalettes(PaletteType.QUALITATIVE, colorBlindSafeOnly);
    }

    public static ColorBrewer[] getSequentialColorPalettes(boolean colorBlindSafeOnly) {
        // Same filtering for sequential palettes; all of them are flagged safe, so the flag
        // removes none.
        return getPalettes(PaletteType.SEQUENTIAL, colorBlindSafeOnly);
    }

    public static ColorBrewer[] getDivergingColorPalettes(boolean colorBlindSafeOnly) {
        // Among the diverging palettes, RdGy, RdYlGn and Spectral are not flagged safe and drop
        // out when colorBlindSafeOnly is true.
        return getPalettes(PaletteType.DIVERGING, colorBlindSafeOnly);
    }

    private static ColorBrewer[] getPalettes(PaletteType paletteType, boolean colorBlindSafeOnly) {
        List<ColorBrewer> palettes = new ArrayList<ColorBrewer>();
        for (ColorBrewer colorBrewer : values()) {
            // Keeps palettes of the given type and, when colorBlindSafeOnly is true, only those
            // flagged safe; qualitative with the flag gives Dark2, Paired and Set2.
            if (colorBrewer.paletteType == paletteType && (!colorBlindSafeOnly || colorBrewer.colorBlindSafe)) {
                palettes.add(colorBrewer);
            }
        }
        // The result follows the order of the constant declarations, so it is the same on every
        // call.
        return palettes.toArray(new ColorBrewer[0]);
    }
}
