/*
 * Formats and parses day/month/year text through three strict SimpleDateFormat instances that
 * always share one time zone. The zone is set when the object is built and can be changed later.
 * The format and parse methods are synchronized on this object because each instance keeps mutable
 * calendar state between calls.
 */
package com.jalvelio.platform.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Classe com métodos úteis em operações com datas.
 */
public class DateUtil implements Serializable {

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateTimeMillisFormat;   
    
    public DateUtil() {
        this(TimeZone.getDefault());
    }
    
    public DateUtil(TimeZone timeZone) {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects fields out of range: a day of 31 in February throws
        // ParseException instead of rolling into March.
        dateFormat.setLenient(false);
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dateTimeFormat.setLenient(false);
        // With a single S, 5 milliseconds formats as "5", not "005".
        dateTimeMillisFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.S");
        dateTimeMillisFormat.setLenient(false);
        // This call has to come after all three formats exist, since it sets the zone on each of
        // them.
        setTimeZone(timeZone);
    }
    
    public synchronized String formatDate(Date date) {
        return dateFormat.format(date); 
    }
    
    public synchronized String formatDateTime(Date dateTime) {
        return dateTimeFormat.format(dateTime); 
    }
    
    public synchronized String formatDateTimeMillis(Date dateTime) {
        return dateTimeMillisFormat.format(dateTime); 
    }
    
    public synchronized Date parseDate(String date) throws ParseException {
        return dateFormat.parse(date);
    }
    
    public synchronized Date parseDateTime(String dateTime) throws ParseException {
        return dateTimeFormat.parse(dateTime);
    }

    public synchronized Date parseDateTimeMillis(String dateTime) throws ParseException {
        return dateTimeMillisFormat.parse(dateTime);
    }
    
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
            dateTimeFormat.setTimeZone(timeZone);
            dateTimeMillisFormat.setTimeZone(timeZone);
        } else {
            dateFormat.setTimeZone(TimeZone.getDefault());
            dateTimeFormat.setTimeZone(TimeZone.getDefault());
            dateTimeMillisFormat.setTimeZone(TimeZone.getDefault());
        }
    }
}
