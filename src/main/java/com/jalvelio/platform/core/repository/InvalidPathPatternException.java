package com.jalvelio.platform.core.repository;

/**
 * Exception thrown when a path pattern passed to some methods of Repository is
 * invalid.
 */
public class InvalidPathPatternException extends RuntimeException {

    public InvalidPathPatternException() {
    }

    public InvalidPathPatternException(String message) {
        super(message);
    }

    public InvalidPathPatternException(String message, Throwable ex) {
        super(message, ex);
    }

    public InvalidPathPatternException(Throwable ex) {
        super(ex.getMessage(), ex);
    }

}
