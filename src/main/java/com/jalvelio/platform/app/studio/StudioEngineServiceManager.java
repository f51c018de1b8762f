/*
 * Runs the Studio session against one engine host: open shows LoginDialog and keeps its user,
 * group, connection and permissions only when the user's group exists and passes the
 * ADMIN/MODELER/EXPLORER role check. isOpen, role and model-visibility checks read that state, and
 * close drops it.
 */
package com.jalvelio.platform.app.studio;

import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.EngineServiceManager;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserRole;

class StudioEngineServiceManager implements EngineServiceManager {

    private final String host;
    private final int port;
    private UserInfo userInfo;
    private UserGroup userGroup;
    private EngineService engineService;
    private EnginePermissionsInfo permissionsInfo;

    public StudioEngineServiceManager(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void open() {
        LoginDialog loginDialog = new LoginDialog(AppEnv.getAppFrame());
        // If the dialog is cancelled nothing changes, so isOpen stays as it was.
        if (loginDialog.showOkDialog(host, port)) {
            UserInfo loggedUserInfo = loginDialog.getUserInfo();
            // The group is looked up by the user's group id among the groups read at login; a
            // missing group is treated as unauthorized.
            UserGroup loggedUserGroup = loginDialog.getUserGroups().getById(loggedUserInfo.getGroupId());
            if (loggedUserGroup == null || !loggedUserGroup.isInRole(UserRole.ADMIN, UserRole.MODELER, UserRole.EXPLORER)) {
                throw new RuntimeException("Acesso não autorizado.");
            }
            // Fields are assigned only after the check, so a rejected user never becomes current.
            userInfo = loggedUserInfo;
            userGroup = loggedUserGroup;
            engineService = loginDialog.getEngineService();
            permissionsInfo = loginDialog.getPermissionsInfo();
        }
    }

    @Override
    public boolean close() {
        // After close, isOpen, role checks and model checks all return false.
        userInfo = null;
        userGroup = null;
        engineService = null;
        return true;
    }

    @Override
    public EngineService getEngineService() {
        return engineService;
    }

    @Override
    public EnginePermissionsInfo getPermissionsInfo() {
        return permissionsInfo;
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public boolean isUserInRole(UserRole... roles) {
        if (userGroup != null) {
            return userGroup.isInRole(roles);
        } else {
            return false;
        }
    }

    @Override
    public boolean isModelVisible(String modelId) {
        if (userGroup != null) {
            // Restricted groups see only listed ids, e.g. with "a" listed, "a" is visible and "b"
            // is not; unrestricted groups see any id.
            if (userGroup.isRestrictModels()) {
                return userGroup.getModelVisibilities().containsId(modelId);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isOpen() {
        return engineService != null;
    }
}
