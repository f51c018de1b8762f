/*
 * Unchecked, so methods throwing it need not declare it, and callers may let it propagate.
 */
package com.jalvelio.platform.util;

/**
 * Valor inválido.
 */
public class InvalidValueException extends RuntimeException {

    public InvalidValueException(String message) {
        super(message);
    }

    public InvalidValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
