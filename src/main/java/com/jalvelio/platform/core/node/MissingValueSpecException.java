/*
 * Spec exception for a required attribute the spec does not define; the two-argument form names
 * the spec and the missing key.
 */
package com.jalvelio.platform.core.node;

public class MissingValueSpecException extends InvalidSpecException {

    public MissingValueSpecException(String message) {
        super(message);
    }

    public MissingValueSpecException(String missingKey, Spec spec) {
        super("A spec '"+spec.getName()+"' não possui o atributo '"+missingKey+"' definido.",spec);
    }

}
