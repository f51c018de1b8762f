package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;

/**
 * Abstract Manager for Nodes implementing the DynamicField interface.
 */
public abstract class DynamicFieldManager<T extends DynamicField> extends AbstractManager<T> {

    /**
     * Default constructor.
     */
    public DynamicFieldManager() {
    }

    /** {@inheritDoc} */
    @Override
    public void setNode(T node) {
        // init() runs after super.setNode, so subclasses can read getNode() there; it runs again
        // on every setNode call.
        super.setNode(node);
        init();
    }

    /**
     * Initializes the node instance. Subclasses may override this method for special initialization
     * without having the responsibility of overriding the setNode method itself.
     */
    protected void init() {
    }

    /**
     * Evaluates the Field for the provided {@link Data} (row).
     * @param data the data to evaluate the field.
     * @return the value for the field.
     */
    public abstract Object evaluate(Data data);

}
