/*
 * Checked exception for JDBC failures. The two-argument constructor keeps the driver's cause in
 * the stack trace.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

/**
 * Erro de conexão ou de comando JDBC.
 */
public class JdbcException extends Exception {

    public JdbcException(String message) {
        super(message);
    }

    public JdbcException(String message, Throwable cause) {
        super(message, cause);
    }
}
