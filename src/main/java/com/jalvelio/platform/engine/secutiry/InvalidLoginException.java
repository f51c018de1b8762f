/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.jalvelio.platform.engine.secutiry;

/**
 * Login recusado: usuário, grupo ou senha inválidos.
 */
public class InvalidLoginException extends Exception {

    public InvalidLoginException(String message) {
        super(message);
    }
}
