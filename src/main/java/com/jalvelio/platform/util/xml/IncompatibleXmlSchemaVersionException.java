/*
 * Checked exception built from a message only, with no cause.
 */
package com.jalvelio.platform.util.xml;

public class IncompatibleXmlSchemaVersionException extends Exception {

    public IncompatibleXmlSchemaVersionException(String message) {
        super(message);
    }

}
