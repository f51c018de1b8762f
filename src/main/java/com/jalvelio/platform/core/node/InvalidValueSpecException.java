/*
 * Spec exception for an attribute whose value is invalid; the three-argument form names the spec,
 * the attribute key and the value.
 */
package com.jalvelio.platform.core.node;

public class InvalidValueSpecException extends InvalidSpecException {

    public InvalidValueSpecException(String message) {
        super(message);
    }

    public InvalidValueSpecException(String key, String value, Spec spec) {
        super("A spec '"+spec.getName()+"' possui um valor inválido para o atributo '"+key+"': '"+value+"'",spec );
    }

}
