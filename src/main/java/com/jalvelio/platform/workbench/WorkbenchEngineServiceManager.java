/*
 * Runs the workbench engine in process for one fixed local user with no access control. open loads
 * the runtime module, builds permissions from the application license, configures and starts an
 * EmbeddedEngineService, and only then publishes it. close depends on a successful open: it stops
 * the engine, asks the user before halting running tasks, and returns false if the user declines.
 * Role and model checks always grant access.
 */
package com.jalvelio.platform.workbench;

import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.EngineServiceManager;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserRole;
import com.jalvelio.platform.engine.EmbeddedEngineService;
import com.jalvelio.platform.engine.EngineConfiguration;
import com.jalvelio.platform.runtime.JalvelioRuntimeModule;
import com.jalvelio.platform.util.module.ModuleManager;

import javax.swing.JOptionPane;

class WorkbenchEngineServiceManager implements EngineServiceManager {

    private UserInfo userInfo;
    private EmbeddedEngineService engineService;
    private EnginePermissionsInfo permissionsInfo;

    public WorkbenchEngineServiceManager() {
    }

    @Override
    public void open() {

        // Each open creates a new UserInfo, so getUserInfo returns null until the first open.
        this.userInfo = new UserInfo();
        userInfo.setId("user");
        userInfo.setName("user");
        userInfo.setGroupId("user");

        EmbeddedEngineService embeddedEngineService;
        try {

            ModuleManager.loadModule(JalvelioRuntimeModule.class.getName(), AppUiConfig.getInstance());

            WorkbenchPermissions permissions = new WorkbenchPermissions();
            try {
                // Only a present, unexpired license is applied; otherwise the permissions keep
                // their reset state, where isPro is false and schedules, parallel tasks and job
                // groups are refused.
                if (AppEnv.getLicense() != null && !AppEnv.getLicense().isExpired()) {
                    permissions.applyLicense(AppEnv.getLicense());
                }
            } catch (Exception ex) {
                // A failure while applying the license is rethrown here and then wrapped again by
                // the outer catch, so callers see the preparation error with this one as its
                // cause.
                throw new AppException("Erro ao preparar as permissões.", ex);
            }

            EngineConfiguration configuration = new EngineConfiguration(permissions);
            configuration.setEngineName(AppEnv.getAppSpecification().getTitle());
            // Authentication is off, which matches isUserInRole and isModelVisible granting
            // everything.
            configuration.setAuthenticationEnabled(false);
            configuration.setWorkDirectory(AppEnv.getAppSpecification().getWorkDirectory());
            configuration.setCacheDirectory(AppEnv.getCacheDirectory());
            configuration.setLogDirectory(AppEnv.getLogDirectory());
            configuration.setInternalDatabase(DatabaseType.DERBY_EMBEDDED.name());

            embeddedEngineService = new EmbeddedEngineService(configuration);

            // Permissions info is taken before start, so it is set even if start then fails while
            // engineService stays null.
            this.permissionsInfo = embeddedEngineService.getPermissionsInfo();

        } catch (Exception ex) {
            throw new RuntimeException("Erro na preparação do engine.", ex);
        }

        try {
            embeddedEngineService.start();
        } catch (Exception ex) {
            throw new RuntimeException("Erro na inicialização do engine.", ex);
        }

        // This is assigned last, so a failed preparation or start leaves isOpen false.
        this.engineService = embeddedEngineService;
    }

    @Override
    public boolean close() {

        try {
            try {
                engineService.stop();
            } catch (TasksAreRunningException ex) {
                // JOptionPane.OK_OPTION equals YES_OPTION, so only a Yes answer halts the engine;
                // No, Cancel or closing the prompt returns false and leaves the engine and its
                // tasks running.
                if (JOptionPane.showConfirmDialog(null, "Existem tarefas em execução, deseja efetuar o cancelamento das mesmas e fechar a aplicação?") != JOptionPane.OK_OPTION) {
                    return false;
                }
                engineService.halt();
            }
            return true;
        } catch (Exception ex) {
            // Any other failure, including a failure of halt, is wrapped; engineService is not
            // cleared here, so isOpen stays true after close.
            throw new RuntimeException("Erro ao parar o engine.", ex);
        }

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
        return true;
    }

    @Override
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    public boolean isUserInRole(UserRole... roles) {
        return true;
    }

    @Override
    public boolean isModelVisible(String modelId) {
        return true;
    }

    @Override
    public boolean isOpen() {
        return this.engineService != null;
    }

}
