/*
 * Base Identifiable for types without listener support: it reports no listeners, answers false to
 * supportsIdentifiableListener and throws UnsupportedOperationException on add or remove.
 * ArrayListMap checks supportsIdentifiableListener first and so never calls add or remove on these
 * objects.
 */
package com.jalvelio.platform.util;

public abstract class AbstractNoListenerIdentifiable implements Identifiable {

    @Override
    public final IdentifiableListener[] getIdentifiableListeners() {
        return new IdentifiableListener[0];
    }

    @Override
    public boolean supportsIdentifiableListener() {
        return false;
    }

    @Override
    public final void addIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Listeners are not supported by this class.");
    }

    @Override
    public final void removeIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Listeners are not supported by this class.");
    }
}
