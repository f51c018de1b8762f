/*
 * Base for expression nodes: it holds the field provider that was assigned to the node, and it
 * asks each subclass, through doGetRequiredFields, for the fields the expression depends on. While
 * the node reports itself optimized, that list is computed once and kept in cachedRequiredFields.
 * initOptimized clears the cache before it delegates, so the next call computes the list again.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.util.ListMap;

/**
 * Classe abstrata para implementação de expressões.
 *
 *
 */
public abstract class AbstractExpression extends AbstractNode implements Expression {

    private ListMap<? extends Field> cachedRequiredFields;
    private FieldProvider fieldProvider;

    @Override
    protected void initOptimized() {
        cachedRequiredFields = null;
        super.initOptimized();
    }

    @Override
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    @Override
    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    @Override
    public final ListMap<? extends Field> getRequiredFields() {
        if (isOptimized()) {
            if (cachedRequiredFields == null) {
                cachedRequiredFields = doGetRequiredFields();
            }
            return cachedRequiredFields;
        } else {
            // Outside optimized mode every call recomputes the list, so changes to the expression
            // show at once but pay the full cost each time.
            return doGetRequiredFields();
        }
    }

    protected abstract ListMap<? extends Field> doGetRequiredFields();
}
