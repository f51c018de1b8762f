package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.engine.EngineException;

/**
 * This exception is thrown when a user ID does not comply with the required patterns.
 */
public class InvalidUserException extends EngineException {

    /**
     * Constructs an {@code InvalidUserException} with a specific message.
     * 
     * @param message A message with details about the exception.
     */
    public InvalidUserException(String message) {
        // Only passes the message on. There is no cause or extra state.
        super(message);
    }

}
