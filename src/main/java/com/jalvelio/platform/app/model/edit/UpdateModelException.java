package com.jalvelio.platform.app.model.edit;

/**
 * Exception thrown if a model update fails.
 */
public class UpdateModelException extends Exception {

    /**
     * Constructor.
     */
    public UpdateModelException(Throwable t) {
        // The message is fixed; the details come only from the wrapped cause.
        super("Erro na atualização do modelo.", t);
    }
}
