/*
 * Grants engine features according to the loaded license. The base class accepts a license only
 * when isValidProductName and isValidProductEdition approve it. Scheduling, parallel tasks and job
 * groups are then enabled just when a license is present, while the memory and user limits ignore
 * the license and return constants.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.engine.license.LicenseEnginePermissions;

/**
 * Permissões do Jalvelio Engine remoto. Sem uma licença Pro válida, agendamento, tarefas paralelas
 * e grupos de tarefas ficam desativados. O limite de memória e o de usuários são fixos; o limite de
 * usuários admite o administrador criado pelo engine na primeira inicialização.
 */
class ServerEnginePermissions extends LicenseEnginePermissions {

    private final static String PRODUCT_NAME = "Jalvelio Engine";
    private final static String PRODUCT_EDITION_PRO = "Pro";
    /**
     * The l suffixes force long arithmetic. 16 * 1024^3 is 17,179,869,184 bytes, and in int
     * arithmetic the product 2^34 would wrap to 0.
     */
    private final static long MAX_MEMORY = 16l * 1024l * 1024l * 1024l;
    private final static int MAX_USERS = 1;

    /**
     * Só uma licença da edição Pro passa por applyLicense, então há licença exatamente quando ela
     * é Pro.
     */
    private boolean isPro() {
        return getLicense() != null;
    }

    @Override
    protected boolean isValidProductName(String productName) {
        // This is an exact, case-sensitive match. equals is called on the argument, so a null name
        // throws NullPointerException instead of returning false.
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
        // The three feature checks share isPro, so a license accepted by the base class turns all
        // of them on together.
        return isPro();
    }

    @Override
    public boolean isParallelTasksAllowed() {
        return isPro();
    }

    @Override
    public boolean isJobGroupAllowed() {
        return isPro();
    }

    @Override
    public int getMaxUsers() {
        return MAX_USERS;
    }

}
