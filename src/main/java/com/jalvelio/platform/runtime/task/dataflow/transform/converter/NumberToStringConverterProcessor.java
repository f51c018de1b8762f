/*
 * Turns numeric field values into text using a single DecimalFormat. initConverter builds it from
 * the converter's pattern with a comma as the decimal separator and a period for grouping. Every
 * later convertFieldValue call reuses that formatter, and endConverter drops it, so conversion
 * works only between those two hooks. Null values pass through as null.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.NumberToStringConverter;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Logger;

@CompanionClass(classId="NumberToStringConverter", type="Manager")
@Deprecated
public class NumberToStringConverterProcessor extends FieldConverterProcessor<NumberToStringConverter> {
/* ----------------------------------------------------------------------- */
/* Private Static Attributes */
/* ----------------------------------------------------------------------- */
    private static final Logger logger = Logger.getLogger(NumberToStringConverterProcessor.class.getName());

/* ----------------------------------------------------------------------- */
/* Private Attributes */
/* ----------------------------------------------------------------------- */
    private DecimalFormat decimalFormat;

    public NumberToStringConverterProcessor() {
        this.decimalFormat = null;
    }

/* ----------------------------------------------------------------------- */
/* Abstract Methods Implementation */
/* ----------------------------------------------------------------------- */
    @Override
    public void initConverter() {
        try {
            // Starts from English symbols and swaps the two separators, so the pattern is read in
            // that convention: "#.##0,00" formats 1234.5 as "1.234,50".
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
            this.decimalFormat = new DecimalFormat();
            this.decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            // The symbols have to be in place before this call, because applyLocalizedPattern
            // reads the pattern's ',' and '.' using the formatter's current symbols.
            this.decimalFormat.applyLocalizedPattern(this.getConverter().getPattern());
        } catch (Exception ex) {
            // An invalid pattern is reported with both the pattern and the step name.
            throw new RuntimeException("Erro na definição do formato de número '" + this.getConverter().getPattern() + "' em '" + this.getDataStep().getName() + "'.", ex);            
        } 
    }

    @Override
    protected void endConverter() {
        // After this, convertFieldValue cannot be used until initConverter runs again.
        this.decimalFormat = null;
    }

    @Override
    protected Object convertFieldValue(ConversionField conversionField, Object value) {
        if (value != null) {
            try {
                // DecimalFormat.format(Object) accepts only Number instances; any other type
                // throws IllegalArgumentException, which is wrapped here with the value and the
                // pattern.
                return this.decimalFormat.format(value);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na conversão do número '" + value + "' para data texto utilizando o formato '" + this.getConverter().getPattern() + "'.", ex);
            }
        }
        // A null value stays null.
        return null;
    }

}
