/*
 * Services a Browser exposes through getContext: the browsed model, the engine service and whether
 * it is embedded, a cache provider, a free-form object map and a model-editing context.
 */
package com.jalvelio.platform.app.ui.browser;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.model.Model;

import java.util.Map;

public interface BrowserContext {

	public Model getModel();

	public EngineService getEngineService();

	public boolean isEmbeddedEngine();

	public Map<Object, Object> getObjectMap();

	public ModelContext editModel();

	public CacheProvider getCacheProvider();

}
