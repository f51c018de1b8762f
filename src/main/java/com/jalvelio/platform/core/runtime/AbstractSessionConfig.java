/*
 * Holds the id of the model a session configuration applies to. It stays null after the
 * no-argument constructor until setModelId assigns it.
 */
package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

/**
 * Abstract class for session configurations.
 */
public abstract class AbstractSessionConfig implements SessionConfig, Serializable {

	private String modelId;
	
	public AbstractSessionConfig(String modelId) {
		this.modelId = modelId;
	}

	public AbstractSessionConfig() {

	    this.modelId = null;
	}
	
	@Override
	public String getModelId() {
	    return modelId;
	}
	
	public void setModelId(String modelId) {
	    this.modelId = modelId;
	}

}
