/*
 * Defines what editing panels need from their host: the model and its info, the engine service
 * with its permission info, the panel manager, the cache provider, and callbacks for added nodes,
 * navigation, model updates and storage changes. NodeChildrenPanel uses getPanelManager to obtain
 * the details panel for a selected child.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.model.ModelInfo;

public interface ModelContext {
    ModelInfo getModelInfo();
    Model getModel();
    
    boolean needsModelUpdate();
    
    EngineService getEngineService();
    EnginePermissionsInfo getPermissionsInfo();
    boolean isEmbeddedEngine();
    
    void notifyNodeAdded(Node node);
    
    void updateModel() throws AppException;
    
    void navigateTo(Node node);
    
    NodeDetailsPanelManager getPanelManager();
    
    CacheProvider getCacheProvider();
    
    
    void changeModelStorage();
    
}
