/*
 * Reads a text file whose records split into fields by character offset and width, using its
 * superclass's open and readNext, and getTextLine for the current line. open validates the config
 * and sizes a value array. Each readNext cuts the current line into that array, which
 * getFieldValue then reads by index until the next call overwrites it. Extracting fields from the
 * file itself is not offered.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class FixedTextFileLoader extends TextFileLoader<FixedTextFileConfig> implements FileLoader<FixedTextFileConfig>, Serializable {
    
    /**
     * Holds one slot per configured field, enabled or not, refilled by each readNext.
     */
    private Object[] fieldValues = null;
    private List<FixedTextFileField> fields = null;
    
    @Override
    public void open(FixedTextFileConfig fileConfig) throws IOException {
        // All checks run before any field is assigned, so a rejected call leaves the loader's
        // state as it was.
        if (isOpen()) {
            throw new IllegalStateException("Already open.");
        }
        if (fileConfig.getFile() == null) {
            throw new IllegalArgumentException("No file was defined in the configuration.");
        }
        if (fileConfig.getFields().isEmpty()) {
            throw new IllegalArgumentException("No fields were defined in the configuration.");
        }
        fields = fileConfig.getFields();
        fieldValues = new Object[fields.size()];
        // The superclass is opened last, once the field list and value array are in place for the
        // first readNext.
        super.open(fileConfig);
    }
    
    @Override
    public boolean canExtractFields() {
        return false;
    }
    
    @Override
    public List<FileField> extractFields(FixedTextFileConfig fileConfig) throws IOException {
        throw new UnsupportedOperationException("The extractFields() method is not supported by this file loader.");
    }
    
    @Override
    public boolean readNext() throws IOException {
        if (super.readNext()) {
            int lastFieldRead = -1;
            String textLine = getTextLine();
            try {
                // Values follow the configured field order, so value slot i always belongs to
                // field i.
                for (int i = 0; i < fields.size(); i++) {
                    lastFieldRead = i;
                    FixedTextFileField field = fields.get(i);
                    if (field.isEnabled()) {
                        String value = "";
                        // Example with line ABCDE (length 5): offset 1 and size 3 give BCD; offset
                        // 3 and size 4 run past the end and give the rest, DE; offset 5 starts
                        // past the last character and gives empty text.
                        if (field.getOffset() <= textLine.length() - 1) {
                            if (field.getOffset() + field.getSize() <= textLine.length()) {
                                value = textLine.substring(field.getOffset(), field.getOffset() + field.getSize());
                            } else {
                                value = textLine.substring(field.getOffset());
                            }
                        }
                        // Trimming follows the config: a value cut from a padded column, such as '
                        // 42  ', becomes 42.
                        if (this.getFileConfig().getTrimWhiteSpaces()) {
                            fieldValues[i] = value.trim();                        
                        } else {                           
                            fieldValues[i] = value;
                        }
                    } else {
                        // Disabled fields still get a slot, set to empty text, so value indexes
                        // stay aligned with getField.
                        fieldValues[i] = "";
                    }
                }
                return true;
            } catch (IndexOutOfBoundsException ex) {
                // lastFieldRead is set before each field is touched, so the message can name the
                // field that was being cut when the exception arose.
                if (lastFieldRead >= 0) {
                    throw new InvalidTextLineException(
                            "Não foi possível ler o campo '" + getField(lastFieldRead).getName() + "', pois a linha tem apenas " + textLine.length() + " caracteres.", textLine, ex);
                } else {
                    throw new InvalidTextLineException(
                            "Não foi possível ler a linha do arquivo texto.", textLine, ex);
                }
            }
        }
        // When the superclass reports no further line, the values from the previous line are left
        // in place.
        return false;
    }
    
    @Override
    public FileField getField(int index) {
        return fields.get(index);
    }
    
    @Override
    public int getFieldCount() {
        return fields.size();
    }
    
    @Override
    public Object getFieldValue(int index) throws IOException {
        return fieldValues[index];
    }
    
}
