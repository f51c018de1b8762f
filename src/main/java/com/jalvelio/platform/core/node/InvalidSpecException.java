/*
 * Unchecked exception for a spec that cannot be used; it keeps the spec when one is given, null
 * otherwise.
 */
package com.jalvelio.platform.core.node;

public class InvalidSpecException extends RuntimeException {
    private Spec spec;

    public InvalidSpecException(String message, Spec spec) {
        super(message);
        this.spec = spec;
    }

    public InvalidSpecException(String message) {
        super(message);
        this.spec = null;
    }

    /**
     * The spec must be non-null here, since its name is read while the message is built.
     */
    public InvalidSpecException(Spec spec) {
        super("A spec '"+spec.getName()+"' é inválida");
        this.spec = spec;
    }

    public InvalidSpecException(Spec spec, Class mainClass) {
        super("A spec '"+spec.getName()+"' é inválida para a classe '"+mainClass.getName()+"'.");
        this.spec = spec;
    }

    public Spec getSpec() {
        return spec;
    }
}
