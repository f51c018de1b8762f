/*
 * Builds each log entry in a StringBuilder. It writes the timestamp, level name, logger name and
 * parameter-filled message, ends the line with the platform separator, then appends the full stack
 * trace of any attached throwable.
 */
package com.jalvelio.platform.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formato de uma linha por registro de log: data, nível, logger e mensagem, seguida da pilha da
 * exceção, se houver.
 */
public class LogFormatter extends Formatter {

    /**
     * SimpleDateFormat holds mutable state and must not be used by two threads at once, which is
     * why format is synchronized around this one instance.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder strb = new StringBuilder();
        strb.append(dateFormat.format(new Date(record.getMillis())));
        strb.append(' ').append(record.getLevel().getName());
        strb.append(' ').append(record.getLoggerName());
        // formatMessage applies the record's resource bundle and parameters, so "Loaded {0}" with
        // parameter 3 becomes "Loaded 3".
        strb.append(" - ").append(formatMessage(record));
        strb.append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            // Closing the PrintWriter flushes the trace into the StringWriter before it is
            // appended.
            try (PrintWriter pw = new PrintWriter(sw)) {
                record.getThrown().printStackTrace(pw);
            }
            strb.append(sw);
        }
        return strb.toString();
    }
}
