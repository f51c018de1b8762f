package com.jalvelio.platform.core.node.element;

import java.util.List;

/**
 * An element field that requires other fields, identified by id.
 */
public interface DynamicField extends ElementField {

    /**
     * Returns ids rather than fields. Callers resolve them through the element.
     */
    public List<String> getRequiredFieldsIds();

}
