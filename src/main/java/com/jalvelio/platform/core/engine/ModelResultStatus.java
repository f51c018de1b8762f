package com.jalvelio.platform.core.engine;

/**
 * Represents the status after an engine model result.
 */
public enum ModelResultStatus {
    /**
     * The model result was stored in the engine without any issues.
     */
    OK,
    /**
     * An error occurred to store the model result in the web.
     */
    WEB_NOT_UPDATED
}
