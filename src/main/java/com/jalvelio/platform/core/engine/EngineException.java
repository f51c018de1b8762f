/*
 * Checked exception the engine raises, carrying a message and, when given, the underlying cause.
 */
package com.jalvelio.platform.core.engine;

/**
 * Erro do engine.
 */
public class EngineException extends Exception {

    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
