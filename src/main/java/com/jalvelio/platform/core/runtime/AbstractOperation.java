/*
 * Holds the id of the model an operation belongs to. The no-argument constructor leaves the id
 * null until setModelId assigns it.
 */
package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

/**
 * Abstract default implementation of {@link Operation}.
 */
public abstract class AbstractOperation implements Operation, Serializable {

	private String modelId;
	
	public AbstractOperation(String modelId) {
	    this.modelId = modelId;
	}
	
	public AbstractOperation() {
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
