/*
 * EngineException subtype with a message, declared by cancelTask with userName.
 */
package com.jalvelio.platform.core.engine;

public class TaskNotRunningException extends EngineException {

    public TaskNotRunningException(String message) {
        super(message);
    }
}
