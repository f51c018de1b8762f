/*
 * Converts between palette description strings and arrays of java.awt.Color or "#rrggbb" hex
 * strings. A palette string is one of three prefixes followed by a payload: a ModernPalette
 * constant name, a ColorBrewer constant name, or hex colors separated by semicolons. encodePalette
 * builds each form, and the decode methods choose a branch by prefix, throwing
 * IllegalArgumentException when no prefix matches. Lookups by index wrap around with modulo, so an
 * index past the end still yields a color. Hex text is written by convertColorToHex and read back
 * by convertHexToColor, and neither keeps the alpha channel.
 */
package com.jalvelio.platform.core.color;

import java.awt.Color;
import java.util.Collection;

public class ColorUtil {

    /**
     * Prefixes are matched case-sensitively with startsWith, so changing a value leaves strings
     * encoded with the old value unrecognized by every decode method.
     */
    public static final String PREFIX_MODERN_PALETTE = "modern:";
    public static final String PREFIX_COLOR_BREWER_PALETTE = "colorBrewer:";
    public static final String PREFIX_CUSTOM_PALETTE = "custom:";

    private ColorUtil () {

    }

    /**
     * Stores the enum constant name, and decoding calls valueOf on that name, so renaming a
     * ColorBrewer constant breaks strings that were already saved.
     */
    public static String encodePalette(ColorBrewer colorBrewer) {
        return PREFIX_COLOR_BREWER_PALETTE + colorBrewer.name();
    }

    public static boolean isColorBrewerPalette(String colorPalette) {
        return colorPalette.startsWith(PREFIX_COLOR_BREWER_PALETTE);
    }

    public static ColorBrewer decodeColorBrewerPalette(String colorPalette) throws IllegalArgumentException {
        if (!isColorBrewerPalette(colorPalette)) {
            throw new IllegalArgumentException("The color palette is not a color brewer palette.");
        }
        // valueOf throws IllegalArgumentException itself when the text after the prefix is not an
        // exact constant name, for example "colorBrewer:" with nothing after it.
        return ColorBrewer.valueOf(colorPalette.substring(PREFIX_COLOR_BREWER_PALETTE.length()));
    }

    public static boolean isCustomPalette(String colorPalette) {
        return colorPalette.startsWith(PREFIX_CUSTOM_PALETTE);
    }

    public static boolean isModernPalette(String colorPalette) {
        return colorPalette.startsWith(PREFIX_MODERN_PALETTE);
    }

    public static String encodePalette(ModernPalette modernPalette) {
        return PREFIX_MODERN_PALETTE + modernPalette.name();
    }

    public static ModernPalette decodeModernPalette(String colorPalette) throws IllegalArgumentException {
        if (!isModernPalette(colorPalette)) {
            throw new IllegalArgumentException("The color palette is not a modern palette.");
        }
        return ModernPalette.valueOf(colorPalette.substring(PREFIX_MODERN_PALETTE.length()));
    }

    /**
     * Example: red then blue gives "custom:#ff0000;#0000ff", and the collection's iteration order
     * becomes the palette order.
     */
    public static String encodePalette(Collection<Color> colors) {
        // Rejecting an empty collection also stops the trim of the trailing separator below from
        // cutting the colon off the prefix.
        if (colors.isEmpty()) {
            throw new IllegalArgumentException("At least one color must be provided.");
        }

        StringBuilder paletteBuilder = new StringBuilder();

        paletteBuilder.append(PREFIX_CUSTOM_PALETTE);

        for (Color color : colors) {
            paletteBuilder.append(convertColorToHex(color));
            // A separator follows every color and the last one is removed afterwards, so exactly
            // one separator lies between neighbouring colors.
            paletteBuilder.append(";");
        }

        // Remove the last ";"
        paletteBuilder.setLength(paletteBuilder.length() - 1);


        return paletteBuilder.toString();
    }

    /**
     * Unlike decodeModernPalette and decodeColorBrewerPalette, this accepts all three forms,
     * testing the modern prefix first, then ColorBrewer, then custom.
     */
    public static Color[] decodeColors(String colorPalette) throws IllegalArgumentException {
        if (colorPalette.startsWith(PREFIX_MODERN_PALETTE)) {
            ModernPalette modernPalette =  ModernPalette.valueOf(colorPalette.substring(PREFIX_MODERN_PALETTE.length()));
            return modernPalette.getColors();

        } else if (colorPalette.startsWith(PREFIX_COLOR_BREWER_PALETTE)) {
            ColorBrewer colorBrewer = ColorBrewer.valueOf(colorPalette.substring(PREFIX_COLOR_BREWER_PALETTE.length()));
            // Always asks ColorBrewer for eight colors, the same count used by
            // getColorAt(ColorBrewer, int) and decodeHexColors.
            return colorBrewer.getColorPalette(8);

        } else if (colorPalette.startsWith(PREFIX_CUSTOM_PALETTE)) {
            String colorsString = colorPalette.substring(PREFIX_CUSTOM_PALETTE.length());

            String[] hexColors = colorsString.split(";");
            Color[] colors = new Color[hexColors.length];
            for (int i = 0; i < hexColors.length; i++) {
                // Each entry is trimmed before parsing, so spaces after separators, as in
                // "#ff0000; #0000ff", are tolerated.
                colors[i] = convertHexToColor(hexColors[i].trim());
            }
            return colors;

        } else {
            throw new IllegalArgumentException("Unsupported color palette: " + colorPalette);
        }
    }

    /**
     * Example: a five-color palette with numberOfColors 7 fills positions with palette indices
     * 0,1,2,3,4,0,1. A request for zero returns an empty array, but the palette string is still
     * decoded and validated.
     */
    public static Color[] decodeColors(String colorPalette, int numberOfColors) throws IllegalArgumentException {

        Color[] resultColors = new Color[numberOfColors];

        Color[] colors = decodeColors(colorPalette);

        // Cycle through the palette when more colors are requested than it holds
        int colorIndex = 0;
        for (int i = 0; i < numberOfColors; i++) {
            if (colorIndex > colors.length - 1) {
                colorIndex = 0;
            }

            resultColors[i] = colors[colorIndex];
            colorIndex++;
        }

        return resultColors;
    }

    public static Color getColorAt(ModernPalette modernPalette, int colorIndex) throws IllegalArgumentException {
        return getColorAt(modernPalette.getColors(), colorIndex);
    }
    public static Color getColorAt(ColorBrewer colorBrewer, int colorIndex) throws IllegalArgumentException {
        return getColorAt(colorBrewer.getColorPalette(8), colorIndex);
    }

    /**
     * Indices inside the array are returned directly and larger ones wrap; index 12 in a
     * five-color array gives 12 % 5 = 2.
     */
    public static Color getColorAt(Color[] colors, int colorIndex) throws IllegalArgumentException {
        if (colorIndex <= colors.length - 1) {
            return colors[colorIndex];
        } else {
            int resultIndex = colorIndex % colors.length;
            return colors[resultIndex];
        }
    }

    public static Color decodeColorAt(String colorPalette, int colorIndex) throws IllegalArgumentException {

        // Each call decodes the whole palette string again before picking a single color.
        return getColorAt(decodeColors(colorPalette), colorIndex);
    }

    public static String decodeHexColorAt(String colorPalette, int colorIndex) throws IllegalArgumentException {

        return convertColorToHex(decodeColorAt(colorPalette, colorIndex));
    }

    /**
     * The modern and ColorBrewer branches format through convertColorToHex and give lowercase
     * "#rrggbb". The custom branch returns the stored entries only trimmed, so their case and form
     * follow the encoded string.
     */
    public static String[] decodeHexColors(String colorPalette) throws IllegalArgumentException {
        if (colorPalette.startsWith(PREFIX_MODERN_PALETTE)) {
            ModernPalette modernPalette =  ModernPalette.valueOf(colorPalette.substring(PREFIX_MODERN_PALETTE.length()));

            Color[] colors = modernPalette.getColors();
            String[] hexColors = new String[colors.length];
            for (int i = 0; i < colors.length; i++) {
                Color color = colors[i];
                String hexColor = convertColorToHex(color);
                hexColors[i] = hexColor;
            }

            return hexColors;

        } else if (colorPalette.startsWith(PREFIX_COLOR_BREWER_PALETTE)) {
            ColorBrewer colorBrewer = ColorBrewer.valueOf(colorPalette.substring(PREFIX_COLOR_BREWER_PALETTE.length()));

            Color[] colors = colorBrewer.getColorPalette(8);
            String[] hexColors = new String[colors.length];
            for (int i = 0; i < colors.length; i++) {
                Color color = colors[i];
                String hexColor = convertColorToHex(color);
                hexColors[i] = hexColor;
            }

            return hexColors;

        } else if (colorPalette.startsWith(PREFIX_CUSTOM_PALETTE)) {
            String colorsString = colorPalette.substring(PREFIX_CUSTOM_PALETTE.length());

            String[] hexColors = colorsString.split(";");

            for (int i = 0; i < hexColors.length; i++) {
                hexColors[i] =  hexColors[i].trim();
            }
            return hexColors;
        } else {
            throw new IllegalArgumentException("Unsupported color palette: " + colorPalette);
        }
    }

    /**
     * Expects one leading character, then two hex digits each for red, green and blue: "#1f77b4"
     * gives 0x1f=31, 0x77=119, 0xb4=180. Characters after the seventh are ignored, and the result
     * is fully opaque. Shorter input throws StringIndexOutOfBoundsException, and non-hex digits
     * throw NumberFormatException.
     */
    public static Color convertHexToColor(String hexColor) {
        return new Color(
                Integer.valueOf( hexColor.substring( 1, 3 ), 16 ),
                Integer.valueOf( hexColor.substring( 3, 5 ), 16 ),
                Integer.valueOf( hexColor.substring( 5, 7 ), 16 ));
    }

    public static Color[] convertHexToColorArray(String[] hexColors) {
        Color[] colors = new Color[hexColors.length];
        for (int i = 0; i < hexColors.length; i++) {
            colors[i] = convertHexToColor(hexColors[i]);
        }
        return colors;
    }

    /**
     * %02x pads each channel to two lowercase digits, so Color(31,119,180) becomes "#1f77b4" and a
     * channel of 5 becomes "05"; alpha is not written.
     */
    public static String convertColorToHex(Color color) {
        return String.format( "#%02x%02x%02x",
                color.getRed(),
                color.getGreen(),
                color.getBlue());
    }

    public static String[] convertColorToHexArray(Color[] colors) {
        String[] hexColors = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            hexColors[i] = convertColorToHex(colors[i]);
        }
        return hexColors;
    }

}
