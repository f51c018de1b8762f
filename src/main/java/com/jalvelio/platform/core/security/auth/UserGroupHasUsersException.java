package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.engine.EngineException;

/**
 * This exception is thrown when an attempt is made to delete a user group that has
 * users in it.
 */
public class UserGroupHasUsersException extends EngineException {

    /**
     * Constructs a {@code UserGroupHasUsersException} with a message.
     * 
     * @param message A message with details about the exception.
     */
    public UserGroupHasUsersException(String message) {
        // Only passes the message on. There is no cause or extra state.
        super(message);
    }

}
