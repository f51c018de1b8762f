/*
 * Unchecked exception for a child node its parent will not accept; the name-pair and Class-pair
 * constructors build the same message, the latter from each class's simple name.
 */
package com.jalvelio.platform.core.node;

public class InvalidChildException extends RuntimeException {

    public InvalidChildException(String message) {
        super(message);
    }

    public InvalidChildException(String parentClassSimpleName, String childClassSimpleName) {
        super("Invalid child: Parent = "+parentClassSimpleName+" , Child = "+childClassSimpleName);
    }

    public InvalidChildException(Class parentClass, Class childClass) {
        super("Invalid child: Parent = "+parentClass.getSimpleName()+" , Child = "+childClass.getSimpleName());
    }

}
