/*
 * Checked exception holding a message and, optionally, an underlying cause.
 */
package com.jalvelio.platform.app.ui;

/**
 * Erro da aplicação.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
