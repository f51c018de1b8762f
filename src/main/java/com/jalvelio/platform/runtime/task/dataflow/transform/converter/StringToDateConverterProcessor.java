/*
 * Parses text field values into Dates. A primary mask is used, and an optional alternative mask is
 * chosen by the length of the text. The time zone comes from a configured default or, per record,
 * from another field. initConverter builds non-lenient formats, resolves the default zone and
 * creates a cache when a time-zone field is set. convertFieldValue picks a format, sets its zone
 * through configureTimeZone, parses, and then rejects years before 1753. The formats are shared
 * across calls, so the zone must be set again before every parse.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.StringToDateConverter;
import com.jalvelio.platform.util.DatePatternUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@CompanionClass(classId="StringToDateConverter", type="Manager")
@Deprecated
public class StringToDateConverterProcessor extends FieldConverterProcessor<StringToDateConverter> {
/* ----------------------------------------------------------------------- */
/* Private Attributes */
/* ----------------------------------------------------------------------- */
    private DateFormat dateFormat;
    /**
     * Stays null when the alternative mask is blank, and then the length mismatch branch falls
     * back to the primary format.
     */
    private DateFormat alternativeDateFormat;
    private String dateMask;
    private String alternativeDateMask;
    /**
     * Uses UTC, so the year check depends on the instant rather than on the zone the text was
     * parsed in.
     */
    private Calendar checkDateRangeCalendar;
    /**
     * Maps a raw time-zone field value to its resolved TimeZone; it exists only when a time-zone
     * field is configured.
     */
    private Map<Object, TimeZone> timeZoneMap;
    private Field timeZoneField;
    private TimeZone defaultTimeZone;

    public StringToDateConverterProcessor() {
        this.dateFormat = null;
        this.alternativeDateFormat = null;
        this.dateMask = null;
        this.alternativeDateMask = null;
        this.checkDateRangeCalendar = null;
        this.timeZoneMap = null;
        this.timeZoneField = null;
        this.defaultTimeZone = null;
    }
    
/* ----------------------------------------------------------------------- */
/* Abstract Methods Implementation */
/* ----------------------------------------------------------------------- */

    @Override
    public void initConverter() {
        try {
            this.checkDateRangeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // An empty setting falls back to the JVM default zone. TimeZone.getTimeZone returns
            // GMT for an ID it does not recognise, so a misspelled zone does not fail here.
            if (!this.getConverter().getDefaultTimeZone().isEmpty()) {
                this.defaultTimeZone = TimeZone.getTimeZone(this.getConverter().getDefaultTimeZone());                
            } else {
                this.defaultTimeZone = TimeZone.getDefault();                
            }
            this.timeZoneField = this.getConverter().getTimeZoneField();
            if (this.timeZoneField != null) {
                this.timeZoneMap = new HashMap<Object, TimeZone>();
            }
            
            // The mask is trimmed because its length is compared with the trimmed input to choose
            // a format.
            this.dateMask = this.getConverter().getDateMask().trim();
            this.dateFormat = DatePatternUtil.getDateFormat(this.dateMask);
            // With leniency off, values such as month 13 are rejected instead of rolling over into
            // the next year.
            this.dateFormat.setLenient(false);
            
            this.alternativeDateMask = this.getConverter().getAlternativeDateMask().trim();
            if (!this.alternativeDateMask.isEmpty()) {
                this.alternativeDateFormat = DatePatternUtil.getDateFormat(this.alternativeDateMask);
                this.alternativeDateFormat.setLenient(false);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na definição da máscara de data de '" + this.getDataStep().getName() + "'.", ex);            
        } 
    }

    @Override
    protected void endConverter() {
        this.checkDateRangeCalendar = null;
        this.defaultTimeZone = null;
        this.timeZoneField = null;
        this.timeZoneMap = null;
        this.dateMask = null;
        this.dateFormat = null;
        this.alternativeDateMask = null;
    }

    @Override
    protected Object convertFieldValue(ConversionField conversionField, Object value) {
        if (value != null) {
            // Text that is blank after trimming yields null.
            String stringValue = value.toString().trim();
            if (!stringValue.isEmpty()) {
                // With mask "dd/MM/yyyy" (10 characters), "25/12/2020" uses the primary format,
                // while "25/12/20" (8 characters) goes to the alternative format if one exists.
                // The alternative's own length is never checked.
                if (stringValue.length() == this.dateMask.length()) {
                    try {
                        this.configureTimeZone(this.dateFormat);
                        Date date = this.dateFormat.parse(stringValue);
                        this.checkDateRange(date);
                        return date;
                    } catch (Exception ex) {
                        throw new RuntimeException("Erro na conversão do texto '" + stringValue + "' para data utilizando a máscara '" + this.dateMask + "'.", ex);
                    }
                } else if (this.alternativeDateFormat != null) {
                    try {
                        this.configureTimeZone(this.alternativeDateFormat);
                        Date date = this.alternativeDateFormat.parse(stringValue);
                        this.checkDateRange(date);
                        return date;
                    } catch (Exception ex) {
                        throw new RuntimeException("Erro na conversão do texto '" + stringValue + "' para data utilizando a máscara '" + this.alternativeDateMask + "'.", ex);
                    }
                } else {
                    // Without an alternative mask, the primary format is tried on text of any
                    // length, and here the result is returned without going through
                    // checkDateRange.
                    try {
                        this.configureTimeZone(this.dateFormat);
                        return this.dateFormat.parse(stringValue);
                    } catch (Exception ex) {
                        throw new RuntimeException("Erro na conversão do texto '" + stringValue + "' para data utilizando a máscara '" + this.dateMask + "'.", ex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Because the year is read in UTC, 1753-01-01 00:00 parsed at GMT+3 is 1752-12-31 21:00 UTC
     * and is rejected.
     */
    private void checkDateRange(Date date) {
        this.checkDateRangeCalendar.setTime(date);
        int year = this.checkDateRangeCalendar.get(Calendar.YEAR);
        if (year < 1753) {
            throw new RuntimeException("Ano menor que 1753.");
        }
    }
    
    /**
     * Called before every parse because the same DateFormat instances serve all records and zones.
     */
    private void configureTimeZone(DateFormat dateFormat) {
        if (this.timeZoneField == null) {
            dateFormat.setTimeZone(this.defaultTimeZone);
        } else {
            TimeZone timeZone = this.defaultTimeZone;
            // Reads from the record currently being converted, which getData returns while
            // loadNextData is processing it.
            Object v = this.getData().getFieldValue(this.timeZoneField);
            if (v != null) {
                // A null field value keeps the default zone; otherwise the cache is tried first,
                // keyed by the raw value.
                timeZone = this.timeZoneMap.get(v);
                if (timeZone == null) {
                    switch (this.timeZoneField.getFieldType()) {
                        case STRING:
                            // The value is used as a zone ID, which requires it to be a String.
                            timeZone = TimeZone.getTimeZone((String)v);
                            break;
                        case SMALLINT:
                        case BIGINT:                            
                            // Numbers are treated as hour offsets, so -3 becomes "GMT-3", three
                            // hours behind GMT.
                            timeZone = TimeZone.getTimeZone("GMT" + v.toString());
                            break;
                        default:
                            // Any other field type fails the conversion of the current value.
                            throw new RuntimeException("Unsupported FieldType for TimeZoneField: " + this.timeZoneField.getFieldType().toString()); 
                    }
                    // The resolved zone is cached, so later records with the same value skip the
                    // lookup.
                    this.timeZoneMap.put(v, timeZone);
                }
            }
            dateFormat.setTimeZone(timeZone);
        }
    }

}
