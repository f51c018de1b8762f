/*
 * Builds text from date masks in two ways. parseFilePath expands each [..] section of a path with
 * the current time, optionally shifted by whole days. getDateFormat turns the same mask letters
 * into a SimpleDateFormat. Mask tokens are YYYY or YY for year, MM month, DD day, HH hour, NN
 * minute, SS second and ms millisecond; text outside brackets is copied unchanged.
 */
package com.jalvelio.platform.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePatternUtil {

    private DatePatternUtil() {
    }

    public static String parseFilePath(String pathWithDatePattern) throws InvalidValueException {
        try {
            StringBuilder parsedPattern = new StringBuilder();
            int baseIndex = 0, startIndex, endIndex;
            while (baseIndex < pathWithDatePattern.length()) {
                startIndex = pathWithDatePattern.indexOf('[', baseIndex);
                endIndex = pathWithDatePattern.indexOf(']', baseIndex);
                // Stops when no '[' is left or the next ']' is not after it: "a]b[DD]" is copied
                // whole because its first ']' comes before the '['.
                if ((startIndex < 0) || (endIndex <= startIndex)) {
                    parsedPattern.append(pathWithDatePattern.substring(baseIndex));
                    break;
                }
                parsedPattern.append(pathWithDatePattern.substring(baseIndex, startIndex));
                String datePattern = pathWithDatePattern.substring(startIndex + 1, endIndex);
                int dateOffsetStartIndex = datePattern.indexOf("(");
                int dateOffsetEndIndex = datePattern.indexOf(")");
                int dateOffset = 0;
                // An offset such as [DD(-1)] is read as days. Text from '(' on, including anything
                // after ')', is dropped from the mask, and a non-numeric offset fails in parseInt.
                if ((dateOffsetStartIndex >= 0) && (dateOffsetEndIndex > dateOffsetStartIndex)) {
                    dateOffset = Integer.parseInt(datePattern.substring(dateOffsetStartIndex + 1, dateOffsetEndIndex));
                    datePattern = datePattern.substring(0, dateOffsetStartIndex);
                }
                // Parse date pattern.
                Calendar now = Calendar.getInstance();
                // A new Calendar per section means each section reads the clock separately; adding
                // days rolls the month and year as needed.
                now.add(Calendar.DAY_OF_MONTH, dateOffset);
                // YYYY is replaced before YY, otherwise YY would match inside YYYY; once its
                // digits are in, no YY remains.
                if (datePattern.indexOf("YYYY") >= 0) {
                    datePattern = datePattern.replaceAll("YYYY", new Integer(now.get(Calendar.YEAR)).toString());
                }
                if (datePattern.indexOf("YY") >= 0) {
                    // YY is the year minus 2000 written without padding, so a year below 2010
                    // gives a single digit.
                    datePattern = datePattern.replaceAll("YY", new Integer(now.get(Calendar.YEAR) - 2000).toString());
                }
                // Use two digits formatter.
                DecimalFormat integerFormat = new DecimalFormat("00");
                // These fields are zero-padded to two digits; MONTH is zero-based, hence the +1.
                if (datePattern.indexOf("MM") >= 0) {
                    datePattern = datePattern.replaceAll("MM", integerFormat.format(new Integer(now.get(Calendar.MONTH) + 1)));
                }
                if (datePattern.indexOf("DD") >= 0) {
                    datePattern = datePattern.replaceAll("DD", integerFormat.format(new Integer(now.get(Calendar.DAY_OF_MONTH))));
                }
                if (datePattern.indexOf("HH") >= 0) {
                    datePattern = datePattern.replaceAll("HH", integerFormat.format(new Integer(now.get(Calendar.HOUR_OF_DAY))));
                }
                if (datePattern.indexOf("NN") >= 0) {
                    datePattern = datePattern.replaceAll("NN", integerFormat.format(new Integer(now.get(Calendar.MINUTE))));
                }
                if (datePattern.indexOf("SS") >= 0) {
                    datePattern = datePattern.replaceAll("SS", integerFormat.format(new Integer(now.get(Calendar.SECOND))));
                }
                // Use three digits formatter.
                integerFormat = new DecimalFormat("000");
                if (datePattern.indexOf("ms") >= 0) {
                    datePattern = datePattern.replaceAll("ms", integerFormat.format(new Integer(now.get(Calendar.MILLISECOND))));
                }
                parsedPattern.append(datePattern);
                // The increment equals endIndex + 1 - baseIndex, so baseIndex moves just past the
                // ']' handled.
                baseIndex += (startIndex - baseIndex) + (endIndex - startIndex) + 1;
            }
            return parsedPattern.toString();
        } catch (Exception ex) {
            throw new InvalidValueException("Máscara de data inválida: '" + pathWithDatePattern + "'", ex);
        }
    }

    /**
     * Maps mask letters to SimpleDateFormat letters: "YYYYMMDD_HHNNSSms" becomes
     * "yyyyMMdd_HHmmssS". Other characters, and an 'm' not followed by 's', are copied unchanged,
     * so they keep whatever meaning SimpleDateFormat gives them.
     */
    public static SimpleDateFormat getDateFormat(String dateMask) {
        try {
            StringBuilder datePatternBuilder = new StringBuilder();
            for (int i = 0; i < dateMask.length(); i++) {
                if (dateMask.charAt(i) == 'Y') {
                    datePatternBuilder.append('y');
                } else if (dateMask.charAt(i) == 'M') {
                    datePatternBuilder.append('M');
                } else if (dateMask.charAt(i) == 'D') {
                    datePatternBuilder.append('d');
                } else if (dateMask.charAt(i) == 'H') {
                    datePatternBuilder.append('H');
                } else if (dateMask.charAt(i) == 'N') {
                    datePatternBuilder.append('m');
                } else if (dateMask.charAt(i) == 'S') {
                    datePatternBuilder.append('s');
                } else if (dateMask.charAt(i) == 'm') {
                    if (i + 1 < dateMask.length()) {
                        if (dateMask.charAt(i + 1) == 's') {
                            datePatternBuilder.append('S');
                            // Skips the 's', so "ms" yields a single S.
                            i++;
                            continue;
                        }
                    }
                    datePatternBuilder.append(dateMask.charAt(i));
                } else {
                    datePatternBuilder.append(dateMask.charAt(i));
                }
            }

            String datePattern = datePatternBuilder.toString();
            return new SimpleDateFormat(datePattern);
        } catch (Exception ex) {
            // An invalid resulting pattern or a null mask is rethrown as a RuntimeException.
            throw new RuntimeException("Erro na criação da máscara de data '" + dateMask + "'.", ex);
        }
    }
}
