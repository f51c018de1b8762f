/*
 * Unchecked exception reporting that a read-only property was given a value.
 */
package com.jalvelio.platform.util;

public class ReadOnlyPropertyException extends RuntimeException {

	public ReadOnlyPropertyException(Property property) {
		super("A propriedade '" + property.getName() + "' é do tipo somente leitura e não pode receber um valor.");
	}
}
