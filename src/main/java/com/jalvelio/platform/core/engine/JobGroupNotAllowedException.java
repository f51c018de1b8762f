/*
 * EngineException subtype with only a message, declared by EngineService.startTask.
 */
package com.jalvelio.platform.core.engine;

public class JobGroupNotAllowedException extends EngineException {

    public JobGroupNotAllowedException(String message) {
        super(message);
    }
}
