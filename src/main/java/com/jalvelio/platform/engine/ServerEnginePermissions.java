package com.jalvelio.platform.engine;

import com.jalvelio.license.core.License;
import com.jalvelio.platform.engine.license.LicenseEnginePermissions;
import com.jalvelio.platform.engine.license.LicenseEnginePermissionsException;

/**
 * Permissões do Jalvelio Engine remoto. Sem uma licença Pro válida, agendamento, tarefas paralelas
 * e grupos de tarefas ficam desativados. O limite de memória e o de usuários são fixos; o limite de
 * usuários admite o administrador criado pelo engine na primeira inicialização.
 */
class ServerEnginePermissions extends LicenseEnginePermissions implements EnginePermissions {

    public final static String PRODUCT_NAME = "Jalvelio Engine";
    public final static String PRODUCT_EDITION_PRO = "Pro";
    private final static long MAX_MEMORY = 16l * 1024l * 1024l * 1024l;
    private final static int MAX_USERS = 1;

    private boolean isPro;

    public ServerEnginePermissions() {
        super();
        reset();
    }

    private void reset() {
        this.isPro = false;
    }

    @Override
    public void applyLicense(License license) throws LicenseEnginePermissionsException {
        reset();

        super.applyLicense(license);

        if (getLicense().getFeature("productEdition").equals(PRODUCT_EDITION_PRO)) {
            this.isPro = true;
        }
    }

    @Override
    protected boolean isValidProductName(String productName) {
        return productName.equals(PRODUCT_NAME);
    }

    @Override
    protected boolean isValidProductEdition(String productEdition) {
        return productEdition.equals(PRODUCT_EDITION_PRO);
    }

    @Override
    public long getMaxMemory() {
        return MAX_MEMORY;
    }

    @Override
    public boolean isScheduleAllowed() {
        return isPro;
    }

    @Override
    public boolean isParallelTasksAllowed() {
        return isPro;
    }

    @Override
    public boolean isJobGroupAllowed() {
        return isPro;
    }

    @Override
    public int getMaxUsers() {
        return MAX_USERS;
    }

}
