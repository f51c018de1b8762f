/*
 * Holds the file to read and the ordered list of fixed-width field definitions, overriding the
 * file accessors with a field of its own.
 */
package com.jalvelio.platform.io.file.text;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Config for fixed-width text. Each field gives its own offset and size.
 */
public class FixedTextFileConfig extends TextFileConfig implements Serializable {

    private File file;
    private List<FixedTextFileField> fields;

    public FixedTextFileConfig() {
        super();
        // The list is created empty here, so getFields never returns null on a new instance.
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

    /**
     * Returns the live list, so callers add fields to it directly.
     */
    public List<FixedTextFileField> getFields() {
        return fields;
    }

}
