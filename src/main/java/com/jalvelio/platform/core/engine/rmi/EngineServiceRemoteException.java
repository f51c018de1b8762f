/*
 * Carries an EngineException across RMI as a RemoteException, reusing its message and returning it
 * again through a typed getCause.
 */
package com.jalvelio.platform.core.engine.rmi;

import com.jalvelio.platform.core.engine.EngineException;

import java.rmi.RemoteException;

public class EngineServiceRemoteException extends RemoteException {

    public EngineServiceRemoteException(EngineException ex) {
        super(ex.getMessage(), ex);
    }

    @Override
    public EngineException getCause() {
        return (EngineException) super.getCause();
    }
}
