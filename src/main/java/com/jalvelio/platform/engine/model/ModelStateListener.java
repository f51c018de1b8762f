/*
 * Callback that receives a ModelStateEvent when a model state changes.
 */
package com.jalvelio.platform.engine.model;

public interface ModelStateListener {
	void changed(ModelStateEvent evt);	
}
