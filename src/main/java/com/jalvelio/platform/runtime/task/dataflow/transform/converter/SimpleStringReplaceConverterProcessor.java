/*
 * Replaces a field's value with a configured new string when the value's whole text equals the
 * configured string to replace. Any other value is returned as it is. Both strings are copied from
 * the converter in initConverter.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.SimpleStringReplaceConverter;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="SimpleStringReplaceConverter", type="Manager")
@Deprecated
public class SimpleStringReplaceConverterProcessor extends FieldConverterProcessor<SimpleStringReplaceConverter> {
    /**
     * Copied from the converter once per run in initConverter rather than looked up for every
     * value.
     */
    private String newString;
    private String stringToReplace;

    public SimpleStringReplaceConverterProcessor() {
        this.newString = null;
        this.stringToReplace = null;
    }
    
/* ----------------------------------------------------------------------- */
/* Abstract Methods Implementation */
/* ----------------------------------------------------------------------- */

    @Override
    protected void initConverter() {
        this.newString = this.getConverter().getNewString();
        this.stringToReplace = this.getConverter().getStringToReplace();
    }

    @Override
    protected void endConverter() {
    }

    @Override
    protected Object convertFieldValue(ConversionField conversionField, Object value) {
        String svalue = null;
        if (value != null ) {
            svalue = value.toString();
        } else {
            // A null value is compared as an empty string, so it is replaced only when the string
            // to replace is empty.
            svalue = "";
        }
        // The match is exact and case-sensitive on the whole text, not a substring search; if
        // stringToReplace is null, equals is false and the value is kept.
        if (svalue.equals(this.stringToReplace)) {
            return this.newString;
        } else {
            // The original object is returned, not its text, so a value that does not match keeps
            // its type.
            return value;            
        }
    }

}
