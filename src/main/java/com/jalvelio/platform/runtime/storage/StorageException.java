/*
 * Checked exception for storage failures, with an optional cause kept for the stack trace.
 */
package com.jalvelio.platform.runtime.storage;

/**
 * Erro do armazenamento.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
