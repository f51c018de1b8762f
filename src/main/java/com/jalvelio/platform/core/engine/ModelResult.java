package com.jalvelio.platform.core.engine;

import com.jalvelio.platform.core.runtime.model.ModelInfo;

import java.io.Serializable;

/**
 * This is the object returned after a creation or updating of a model in an engine.
 */
public class ModelResult implements Serializable {

    /**
     * The fields are not final, but with no setters they are assigned only in the constructor.
     */
    private ModelInfo modelInfo;
    /**
     * OK means stored without issues. WEB_NOT_UPDATED means the engine has the model but the web
     * copy failed.
     */
    private ModelResultStatus status;


    /**
     * Creates a new ModelResult object.
     *
     * @param modelInfo information about the model result.
     * @param status    the status of the result.
     */
    public ModelResult(ModelInfo modelInfo, ModelResultStatus status) {
        this.modelInfo = modelInfo;
        this.status = status;
    }


    /**
     * Get the information about the model result.
     *
     * @return information about the model result.
     */
    public ModelInfo getModelInfo() {
        return modelInfo;
    }



    /**
     * Get the status of the result.
     *
     * @return the status of the result.
     */
    public ModelResultStatus getStatus() {
        return status;
    }

}
