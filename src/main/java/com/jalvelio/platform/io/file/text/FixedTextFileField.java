/*
 * Adds a start offset and a width to a named text column that can be enabled or disabled, so a
 * reader can cut each value out of a line by position.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileField;

import java.io.Serializable;

/**
 * A fixed-width column. The offset is zero-based: the first character of the line is offset 0.
 */
public class FixedTextFileField extends TextFileField implements FileField, Serializable {

    /**
     * Both values default to 0 until set, and no range check is made. Offset 3 with size 5 would
     * span indexes 3 to 7.
     */
    private int offset;
    private int size;

    public FixedTextFileField(String name) {
        super(name);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
