package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.engine.EngineException;

/**
 * This exception is thrown when an invalid password is used.
 */
public class InvalidPasswordException extends EngineException {

    /**
     * Constructs an {@code InvalidPasswordException} whith a specified message.
     * 
     * @param message A message with details about the exception.
     */
    public InvalidPasswordException(String message) {
        // Only passes the message on. There is no cause or extra state.
        super(message);
    }

}
