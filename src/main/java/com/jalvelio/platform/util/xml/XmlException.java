/*
 * Checked exception for XML failures. The cause-only constructor takes its message from the
 * cause's toString.
 */
package com.jalvelio.platform.util.xml;

/**
 * Erro de leitura ou escrita de XML.
 */
public class XmlException extends Exception {

    public XmlException(String message) {
        super(message);
    }

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }

    public XmlException(Throwable cause) {
        super(cause);
    }
}
