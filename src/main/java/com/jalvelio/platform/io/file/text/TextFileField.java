/*
 * Base for text-file columns that holds a mutable name and an enabled flag, both exposed through
 * the FileField interface.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileField;

import java.io.Serializable;

/**
 * A text column. Fields are enabled by default; loaders read a disabled field as an empty string.
 */
public abstract class TextFileField implements FileField, Serializable {

    private String name;
    private boolean enabled;

    public TextFileField() {
        // Delegates with a null name, so a field built this way still starts enabled and gets its
        // name later through setName.
        this(null);
    }

    public TextFileField(String name) {
        super();
        this.name = name;
        enabled = true;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
