package com.jalvelio.platform.core.node;

/**
 * Interface implementada por nós que atuam como provedores de {@link Field}'s.
 */
public interface FieldProviderNode extends Node {

    /**
     * May be null. Field lookups then continue at the parent.
     */
    FieldProvider getFieldProvider();

    void setFieldProvider(FieldProvider fieldProvider);
}
