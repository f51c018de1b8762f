/*
 * Storage exception that reports an origin field, the names of the fields whose types changed, and
 * a cause.
 */
package com.jalvelio.platform.runtime.storage;

import java.util.List;

public class FieldTypeChangedSummaryException extends StorageException {
    private String originField;
    private List<String> changedFields;

    public FieldTypeChangedSummaryException(String message, String originField, List<String> changedFields, Throwable cause) {
        super(message, cause);
        this.originField = originField;
        // The list is stored as passed. Later changes made by the caller are visible through
        // getChangedFields.
        this.changedFields = changedFields;
    }

    public List<String> getChangedFields() {
        return changedFields;
    }

    public String getOriginField() {
        return originField;
    }
}
