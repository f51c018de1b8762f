/*
 * Configuration for delimited text files: the file, the field delimiter, an optional quotation
 * character and the ordered list of field descriptors. The defaults are ';' as delimiter and '"'
 * as quotation. getFields returns the stored list itself, so fields are added by changing that
 * list.
 */
package com.jalvelio.platform.io.file.text;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VariableTextFileConfig extends TextFileConfig implements Serializable {
 
    private File file;
    private Character fieldDelimiter;
    private Character fieldQuotation;
    private List<VariableTextFileField> fields;
    
    public VariableTextFileConfig() {
        this(null);
    }
    
    public VariableTextFileConfig(File file) {
        super();
        this.file = file;
        fieldDelimiter = ';';
        fieldQuotation = '"';
        fields = new ArrayList<>();
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }
    
    public Character getFieldDelimiter() {
        return fieldDelimiter;
    }

    public void setFieldDelimiter(Character fieldDelimiter) {
        // The delimiter cannot be null, because the creator writes it between every pair of
        // values.
        if (fieldDelimiter == null) {
            throw new IllegalArgumentException("The fieldDelimiter cannot be null.");
        }
        this.fieldDelimiter = fieldDelimiter;
    }
    
    public Character getFieldQuotation() {
        return fieldQuotation;
    }

    /**
     * Null is allowed: the creator then writes values without any quotation marks.
     */
    public void setFieldQuotation(Character fieldQuotation) {
        this.fieldQuotation = fieldQuotation;
    }
    
    public List<VariableTextFileField> getFields() {
        return fields;
    }
    
}
