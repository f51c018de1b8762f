package com.jalvelio.platform.core.engine;

import com.jalvelio.platform.core.runtime.model.ModelInfo;

/**
 * An exception to indicate that a model update has been partially done.
 */
public class PartialModelUpdateException extends EngineException {

    /**
     * Keeps ModelInfo next to the cause so callers still get model details when an update only
     * partly succeeded.
     */
    private final ModelInfo modelInfo;


    public PartialModelUpdateException(String message, ModelInfo modelInfo, Throwable ex) {
        super(message, ex);
        this.modelInfo = modelInfo;
    }


    public ModelInfo getModelInfo() {
        return modelInfo;
    }
}
