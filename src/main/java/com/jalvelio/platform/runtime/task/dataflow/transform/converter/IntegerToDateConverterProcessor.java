/*
 * Reads each field value as a count of seconds since the Unix epoch and replaces it with a
 * java.util.Date. The converter keeps no state, so its init and end hooks do nothing.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.StringToDateConverter;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId="IntegerToDateConverter", type="Manager")
@Deprecated
public class IntegerToDateConverterProcessor extends FieldConverterProcessor<StringToDateConverter> {
/* ----------------------------------------------------------------------- */
/* Abstract Methods Implementation */
/* ----------------------------------------------------------------------- */
    @Override
    public void initConverter() {
    }

    @Override
    protected void endConverter() {
    }

    @Override
    protected Object convertFieldValue(ConversionField conversionField, Object value) {
        if (value != null) {
            if (value instanceof Number) {
                Number n = (Number) value;
                // Seconds become milliseconds; for example, 86400 gives Date(86400000), one day
                // after the epoch. longValue drops any fraction, so 1.9 counts as 1 second.
                return new Date(n.longValue() * 1000L);
            } else {
                try {
                    // Values that are not numbers are parsed from their text, so "86400" works,
                    // but "12.5" or text with spaces makes parseLong fail.
                    long v = Long.parseLong(value.toString());
                    return new Date(v * 1000L);
                } catch (Exception ex) {
                    throw new RuntimeException("Erro na conversão do texto '" + value.toString() + "' para número inteiro.");
                }
            }
        }
        // A null value stays null.
        return null;
    }

}
