/*
 * EngineException subtype that carries only a message passed to its superclass.
 */
package com.jalvelio.platform.core.engine;

public class MaxNumberOfUsersException extends EngineException {

    public MaxNumberOfUsersException(String message) {
        super(message);
    }
}
