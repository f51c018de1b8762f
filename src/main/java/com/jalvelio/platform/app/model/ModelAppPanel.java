/*
 * Base panel for engine-backed screens that also carries one model identifier, which is fixed at
 * construction and returned unchanged by getModelId.
 */
package com.jalvelio.platform.app.model;

import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.EngineAppPanel;
import com.jalvelio.platform.app.main.EngineContext;

public abstract class ModelAppPanel extends EngineAppPanel {

	private final String modelId;

	public ModelAppPanel(AppContext appContext, EngineContext serviceContext, String modelId) {
		super(appContext, serviceContext);
		this.modelId = modelId;
	}

	public String getModelId() {
		return modelId;
	}
}
