/*
 * Field descriptor for delimited text. It adds a flag that makes the creator always wrap this
 * field's values in quotation marks, and both constructors turn that flag on.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileField;

import java.io.Serializable;

public class VariableTextFileField extends TextFileField implements FileField, Serializable {
    
    private boolean quotable;
    
    public VariableTextFileField() {
        super();
        quotable = true;
    }
    
    public VariableTextFileField(String name) {
        super(name);
        quotable = true;
    }

    public boolean isQuotable() {
        return quotable;
    }

    public void setQuotable(boolean quotable) {
        this.quotable = quotable;
    }
    
}
