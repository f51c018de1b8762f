/*
 * EngineException subtype that carries only a message passed to its superclass.
 */
package com.jalvelio.platform.core.engine;

public class TasksAreRunningException extends EngineException {

    public TasksAreRunningException(String message) {
        super(message);
    }
}
