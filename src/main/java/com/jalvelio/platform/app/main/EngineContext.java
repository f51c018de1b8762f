/*
 * Declares what an engine-backed panel can reach: the engine service and its permissions, the
 * current user and role checks, a cache, the model manager, editing and browsing of a model by
 * identifier, event display, whether the engine is embedded and a change of model storage.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserRole;

/**
 * Engine context.
 */
public interface EngineContext {
    EngineService getEngineService();
    EnginePermissionsInfo getPermissionsInfo();
    
    boolean isUserInRole(UserRole... roles);
    boolean isModelVisible(String modelId);
    UserInfo getUserInfo();
    CacheProvider getCacheProvider();

    ModelManager getModelManager();
    ModelContext editModel(String modelId);
    BrowserContext browseModel(String modelId);

    void displayEventInfo(String eventTicket);
    
    boolean isEmbeddedEngine();
    void changeModelStorage(String modelId);
}
