package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.engine.EngineException;

/**
 * This exception is thrown when an unknown user ID is used.
 */
public class NoSuchUserException extends EngineException {

    /**
     * Constructs a {@code NoSuchUserException}.
     * 
     * @param message A message with details about the exception.
     */
    public NoSuchUserException(String message) {
        super(message);
    }

}
