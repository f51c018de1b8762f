/*
 * EngineException subtype with only a message, declared by EngineService.startTask.
 */
package com.jalvelio.platform.core.engine;

public class ParallelTasksNotAllowedException extends EngineException {

    public ParallelTasksNotAllowedException(String message) {
        super(message);
    }
}
