/*
 * Cleans the text of each field value. It can trim surrounding whitespace, then strips repeated
 * copies of a configured prefix from the start and of a configured suffix from the end. Non-null
 * values are converted through toString, so the result is always a String, while null stays null.
 * All options are read from the converter on every call, so the init and end hooks have nothing to
 * do.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.StringTrimConverter;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="StringTrimConverter", type="Manager")
@Deprecated
public class StringTrimConverterProcessor extends FieldConverterProcessor<StringTrimConverter> {

/* ----------------------------------------------------------------------- */
/* Abstract Methods Implementation */
/* ----------------------------------------------------------------------- */
    @Override
    protected void initConverter() {
    }

    @Override
    protected void endConverter() {
    }

    @Override
    protected Object convertFieldValue(ConversionField conversionField, Object value) {
        if (value != null) {
            return this.parseStringValue(value.toString());
        }
        return null;
    }
    
/* ----------------------------------------------------------------------- */
/* Private Methods */
/* ----------------------------------------------------------------------- */    
    private String parseStringValue(String str) {
        String resultStr = null;
        if (this.getConverter().isTrimWhiteSpaces()) {
            // Whitespace is trimmed before the prefix and suffix checks, so whitespace revealed by
            // removing them stays.
            resultStr = str.trim();
        } else {
            resultStr = str;
        }
        // startPos and endPos are inclusive bounds of the kept part of resultStr; the string
        // itself is cut only once, at the end.
        int startPos = 0;
        int endPos = resultStr.length() - 1;
        
        String pref = this.getConverter().getPrefixToRemove();
        if ((pref != null) && (!pref.isEmpty())) {
            boolean remove = true;
            // Removes as many copies as are found: prefix "0" on "000123" moves startPos to 3.
            while((startPos < resultStr.length()) && (remove)) {
                if (resultStr.startsWith(pref, startPos)) {
                    startPos += pref.length();
                } else {
                    remove = false;
                }
            }
        }
        
        String sufix = this.getConverter().getSufixToRemove();
        if ((sufix != null) && (!sufix.isEmpty())) {
            // Strips suffix copies from a working copy while endPos tracks the last kept index:
            // suffix "x" on "123xx" moves endPos from 4 to 2.
            String tmp = resultStr;
            boolean remove = true;
            while((endPos >= 0) && (remove)) {
                if (tmp.endsWith(sufix)) {
                    tmp = tmp.substring(0, tmp.length() - sufix.length());
                    endPos -= sufix.length();
                } else {
                    remove = false;
                }
            }
        }
        // The prefix and suffix are counted on the full string independently, so they may overlap.
        // For "aba" with prefix "ab" and suffix "ba", startPos is 2 and endPos is 0, which gives
        // an empty string, as does a string made up entirely of prefix copies.
        if ((startPos < resultStr.length()) && (endPos >= startPos)) {
            resultStr = resultStr.substring(startPos, endPos + 1);
        } else {
            resultStr = "";
        }

        return resultStr;
    }
}
