/*
 * Checked exception that records the field whose type changed, alongside a message and a cause.
 */
package com.jalvelio.platform.runtime.storage;

public class FieldTypeChangedException extends Exception {
    private String originField;

    public FieldTypeChangedException(String message, String originField, Exception cause) {
        super(message, cause);
        this.originField = originField;
    }

    /**
     * This constructor leaves originField null, so getOriginField returns null.
     */
    public FieldTypeChangedException(String message) {
        super(message);
    }

    public String getOriginField() {
        return originField;
    }
}
