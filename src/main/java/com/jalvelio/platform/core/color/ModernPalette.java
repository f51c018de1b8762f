/*
 * Defines named palettes, each held as packed 0xRRGGBB integers, with DEFAULT holding ten colors,
 * SHEETS eight and each other constant five. getColors turns them into java.awt.Color objects on
 * every call.
 */
package com.jalvelio.platform.core.color;

import java.awt.Color;

/**
 * Conjunto de cores para visuais modernos.
 */
public enum ModernPalette {

    /**
     * ColorUtil stores palettes as "modern:" plus the constant name and reads them back with
     * valueOf, so renaming a constant breaks strings already saved.
     */
    DEFAULT(new int[]{ 0x1f77b4, 0xff7f0e, 0x2ca02c, 0xd62728, 0x9467bd, 0x8c564b, 0xe377c2, 0x7f7f7f, 0xbcbd22, 0x17becf }),
    SHEETS(new int[]{ 0x6099F4, 0xD8433B, 0xF0A523, 0x249C5A, 0xA84BBA, 0x21ACC0, 0xFB6F49, 0xAAAA11 }),
    RAINBOW(new int[]{ 0x0084B0, 0xFF0012, 0xFFD900, 0x5BE300, 0xFF7D00 }),
    ELEMENTAL(new int[]{ 0xE54661, 0xFFA644, 0x998A2F, 0x2C594F, 0x002D40 }),
    FIRENZE(new int[]{ 0x468966, 0xFFF0A5, 0xFFB03B, 0xB64926, 0x8E2800 }),
    PHAEDRA(new int[]{ 0xFF6138, 0xFFFF9D, 0xBEEB9F, 0x79BD8F, 0x00A388 }),
    VITAMIN_C(new int[]{ 0x004358, 0x1F8A70, 0xBEDB39, 0xFFE11A, 0xFD7400 }),
    OCEAN_SUNSET(new int[]{ 0x405952, 0x9C9B7A, 0xFFD393, 0xFF974F, 0xF54F29 }),
    FLAT_DESIGN(new int[]{ 0x334D5C, 0x45B29D, 0xEFC94C, 0xE27A3F, 0xDF5A49 }),
    VINTAGE_CARD(new int[]{ 0x5C4B51, 0x8CBEB2, 0xF2EBBF, 0xF3B562, 0xF06060 }),
    FRIENDS_AND_FOES(new int[]{ 0x2F2933, 0x01A2A6, 0x29D9C2, 0xBDF271, 0xFFFFA6 }),
    KAYAK(new int[]{ 0x36362C, 0x5D917D, 0xA8AD80, 0xE6D4A7, 0x825534 }),
    CITRUS_GROVE(new int[]{ 0xDB5800, 0xFF9000, 0xF0C600, 0x8EA106, 0x59631E }),
    AVIATOR(new int[]{ 0x6A7059, 0xFDEEA7, 0x9BCC93, 0x1A9481, 0x003D5C });

    /**
     * Twenty-four-bit RGB values with no alpha byte.
     */
    private final int[] hexColors;

    ModernPalette(int[] hexColors) {
        this.hexColors = hexColors;
    }

    /**
     * Builds a new array of new Color objects on each call, so callers may alter the result
     * without touching the palette.
     */
    public Color[] getColors() {
        Color[] colors = new Color[hexColors.length];
        for (int i = 0; i < hexColors.length; i++) {
            // Color(int) reads bits 16 to 23 as red, 8 to 15 as green and 0 to 7 as blue, and sets
            // alpha to fully opaque.
            colors[i] = new Color(hexColors[i]);
        }
        return colors;
    }
}
