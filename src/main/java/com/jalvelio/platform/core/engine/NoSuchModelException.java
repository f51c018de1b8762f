/*
 * EngineException subtype that carries only a message passed to its superclass.
 */
package com.jalvelio.platform.core.engine;

public class NoSuchModelException extends EngineException {

    public NoSuchModelException(String message) {
        super(message);
    }
}
