/*
 * EngineException subtype that carries only a message passed to its superclass.
 */
package com.jalvelio.platform.core.engine;

public class NoSuchTaskException extends EngineException {

    public NoSuchTaskException(String message) {
        super(message);
    }
}
