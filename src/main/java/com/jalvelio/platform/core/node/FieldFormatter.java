/*
 * Contract for turning a field value into text according to its FieldType.
 */
package com.jalvelio.platform.core.node;

public interface FieldFormatter {

    String format(FieldType dataType, Object value);
}
