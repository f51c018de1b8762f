/*
 * Gives a browser one model, loaded through the engine service, plus pass-through access to the
 * engine context's service, cache provider, embedded-engine flag and model editing. The model is
 * fetched and optimized in the constructor. refreshModel fetches it again by the same id and
 * replaces the held reference. objectMap is a scratch map that lives as long as this context.
 */
package com.jalvelio.platform.app.model.browser;

import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.model.Model;

import java.util.HashMap;
import java.util.Map;

class BrowserContextImpl implements BrowserContext {
	
	private final EngineContext engineContext;
	private final Map<Object, Object> objectMap;
	/**
	 * Not final because refreshModel reassigns it; getModel returns whichever instance was loaded
	 * last.
	 */
	private Model model;

	public BrowserContextImpl(EngineContext engineContext, String modelId) 
			throws InvalidNodeException, EngineException {
		this.engineContext = engineContext;
		this.objectMap = new HashMap<>();
		// Must run after engineContext is assigned, since loading goes through its engine service.
		loadModel(modelId);
	}

	@Override
	public Model getModel() {
		return model;
	}
	
	@Override
	public ModelContext editModel() {
		return engineContext.editModel(model.getId());
	}
	
	@Override
	public EngineService getEngineService() {
		return engineContext.getEngineService();
	}
	
	@Override
	public boolean isEmbeddedEngine() {
		return engineContext.isEmbeddedEngine();
	}
	
	private void loadModel(String modelId) throws InvalidNodeException, EngineException {
		// The model is assigned before optimize runs, so if optimize throws, the field already
		// holds the new, unoptimized model.
		try {
			model = engineContext.getEngineService().getModel(modelId);
			model.optimize();
		} catch (InvalidNodeException ex) {
			throw ex;
		} catch (EngineException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	public void refreshModel() throws InvalidNodeException, EngineException {
		// Reloads by the current model's id, so it relies on the constructor having loaded a
		// model.
		loadModel(model.getId());
	}

	@Override
	public CacheProvider getCacheProvider() {
		return engineContext.getCacheProvider();
	}

	@Override
	public Map<Object, Object> getObjectMap() {
		return objectMap;
	}
	
}
