/*
 * Base Identifiable that keeps a lazily created list of IdentifiableListener and lets subclasses
 * notify it through fireIdentifiableChanged. The registration methods are final, so only
 * supportsIdentifiableListener may be overridden.
 */
package com.jalvelio.platform.util;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractIdentifiable implements Identifiable {

    private ArrayList<IdentifiableListener> listeners = null;

    private final List<IdentifiableListener> getListenersInternal() {
        if (listeners == null) {
            listeners = new ArrayList<IdentifiableListener>();
        }
        return listeners;
    }

    @Override
    public final IdentifiableListener[] getIdentifiableListeners() {
        return getListenersInternal().toArray(new IdentifiableListener[0]);
    }

    @Override
    public boolean supportsIdentifiableListener() {
        return true;
    }

    @Override
    public final void addIdentifiableListener(IdentifiableListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice and needs two removals.
        getListenersInternal().add(listener);
    }

    @Override
    public final void removeIdentifiableListener(IdentifiableListener listener) {
        getListenersInternal().remove(listener);
    }

    protected final void fireIdentifiableChanged(IdentifiableEvent e) {
        // Walks the live list, so a listener must not add or remove listeners from inside changed.
        for (IdentifiableListener listener : getListenersInternal()) {
            listener.changed(e);
        }
    }
}
