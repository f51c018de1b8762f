/*
 * Unchecked exception for a value a property refuses, inheriting its behavior from
 * InvalidValueException.
 */
package com.jalvelio.platform.util;

/**
 * Valor inválido para uma propriedade.
 */
public class InvalidPropertyValueException extends InvalidValueException {

    public InvalidPropertyValueException(String message) {
        super(message);
    }

    public InvalidPropertyValueException(Property property, Object value) {
        // A null property throws NullPointerException at getName. A null value is printed as the
        // text null.
        super("O valor '" + value + "' não é válido para a propriedade '" + property.getName() + "'.");
    }
}
