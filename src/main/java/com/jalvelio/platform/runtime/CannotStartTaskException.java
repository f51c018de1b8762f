/*
 * Checked exception with a message and optional cause, declared by
 * TaskStartupCallback.registerTaskStartup.
 */
package com.jalvelio.platform.runtime;

public class CannotStartTaskException extends Exception {

    public CannotStartTaskException(String string) {
        super(string);
    }

    public CannotStartTaskException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

}
