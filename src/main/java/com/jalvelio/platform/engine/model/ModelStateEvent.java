/*
 * Event whose source is the changed ModelState; getModelState casts the source back to that type.
 */
package com.jalvelio.platform.engine.model;

import com.jalvelio.platform.runtime.modelstate.ModelState;

import java.util.EventObject;

public final class ModelStateEvent extends EventObject {
	public ModelStateEvent(ModelState state) {
		super(state);
	}

	public ModelState getModelState() {
		return (ModelState)super.getSource();
	}

}
