/*
 * A partial model update exception that also carries the originating field and the list of changed
 * fields.
 */
package com.jalvelio.platform.core.engine;

import com.jalvelio.platform.core.runtime.model.ModelInfo;

import java.util.List;

public class FieldTypeChangedPartialModelUpdateException extends PartialModelUpdateException {
    private final List<String> changedFields;
    private final String originField;

    public FieldTypeChangedPartialModelUpdateException(String message, String originField, List<String> changedFields,
                                                       ModelInfo modelInfo, Throwable ex) {
        // The message, modelInfo and cause pass to PartialModelUpdateException, which keeps the
        // ModelInfo for getModelInfo.
        super(message, modelInfo, ex);
        this.originField = originField;
        this.changedFields = changedFields;
    }

    public List<String> getChangedFields() {
        return changedFields;
    }

    public String getOriginField() {
        return originField;
    }

}
