/*
 * Validates clock times against a fixed 24-hour pattern.
 */
package com.jalvelio.platform.util;

/**
 * Utilitários de horário.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Verifica se o texto é um horário no formato "HH:MM", de 00:00 a 23:59.
     *
     * @param time o texto
     * @return <code>true</code> se o horário é válido
     */
    public static boolean validate24HoursTime(String time) {
        // matches requires the whole string to fit. "09:30" and "23:59" pass, while "24:00",
        // "9:30" and "09:60" fail. A null argument returns false before the regex runs.
        return time != null && time.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
    }
}
