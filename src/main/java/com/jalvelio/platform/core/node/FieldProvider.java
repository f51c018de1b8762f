/*
 * Contract for a source of Fields, listable together or looked up by id.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ListMap;

public interface FieldProvider {

    ListMap<? extends Field> getFields();

    Field getFieldById(String id);
}
