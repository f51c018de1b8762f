package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.engine.EngineException;

/**
 * This exception is thrown when a user ID being added already exists.
 */
public class UserIdExistsException extends EngineException {

    /**
     * Constructs a new {@code UserIdExistsException} with a message.
     * @param message The {@code Exception} message.
     */
    public UserIdExistsException(String message) {
        // Only passes the message on. There is no cause or extra state.
        super(message);
    }

}
