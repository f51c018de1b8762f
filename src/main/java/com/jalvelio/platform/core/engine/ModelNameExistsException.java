/*
 * EngineException subtype with a message, declared by createNewModel and updateModel.
 */
package com.jalvelio.platform.core.engine;

public class ModelNameExistsException extends EngineException {

    public ModelNameExistsException(String message) {
        super(message);
    }
}
