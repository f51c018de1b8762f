package com.jalvelio.platform.core.node;

/**
 * Representa uma propriedade que contém um dado.
 */
public interface Field extends PersistableNode {

    /**
     * The kind of data this field holds.
     */
    FieldType getFieldType();
}
