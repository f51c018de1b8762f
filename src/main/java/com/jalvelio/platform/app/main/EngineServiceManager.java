/*
 * Declares what the application needs from an engine manager: opening and closing the engine,
 * reaching its service and permission data, and checking the current user's roles and which models
 * that user may see.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserRole;

public interface EngineServiceManager {

  void open();

  boolean close();

  boolean isOpen();

  EngineService getEngineService();

  EnginePermissionsInfo getPermissionsInfo();

  boolean isEmbedded();

  UserInfo getUserInfo();

  boolean isUserInRole(UserRole... roles);

  boolean isModelVisible(String modelName);

}
