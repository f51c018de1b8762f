/*
 * Base class for derived-field managers that wraps three subclass hooks in a lifecycle. init
 * stores the execution context and runs doInit, processElementData passes each record to
 * doProcessElementData, and end runs doEnd. The initialized flag links them: it turns true only
 * after doInit returns, processing is refused while it is false, and end clears it so the manager
 * can be initialized again.
 */
package com.jalvelio.platform.runtime.task.element.calculation.derivedfield;

import com.jalvelio.platform.core.node.element.calculation.DerivedField;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.ElementData;

/**
 * Classe base para gerenciadores de campos derivados.
 *
 * @deprecated
 */
@Deprecated
public abstract class AbstractDerivedFieldManager<T extends DerivedField> extends AbstractManager<T> implements DerivedFieldManager<T> {

    private boolean initialized = false;
    /**
     * Null until init, and assigned before doInit runs, so doInit implementations can call
     * getContext.
     */
    private ExecutionContext serverContext = null;

    public AbstractDerivedFieldManager() {
        super();
    }

    @Override
    public T getDerivedField() {
        return getNode();
    }

    @Override
    public void init(ExecutionContext serverContext) {
        // Reset first so that, if doInit throws, the manager stays uninitialized and
        // processElementData keeps rejecting records.
        initialized = false;
        this.serverContext = serverContext;
        doInit();
        initialized = true;
    }

    protected abstract void doInit();

    protected abstract void doEnd();

    protected abstract void doProcessElementData(ElementData elementData);

    @Override
    public void processElementData(ElementData elementData) {

        if (!initialized) {
            throw new IllegalStateException("The manager was not initialized by the init() method.");
        }

        doProcessElementData(elementData);
    }

    @Override
    public void end() {
        // doEnd runs at most once per successful init. Calling end again, or before any init, does
        // nothing.
        if (initialized) {
            initialized = false;
            doEnd();
        }
    }

    @Override
    public ExecutionContext getContext() {
        return this.serverContext;
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

}
