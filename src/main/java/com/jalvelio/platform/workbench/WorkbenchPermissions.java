/*
 * Grants engine features from a product license: the Pro edition unlocks scheduling, parallel
 * tasks and job groups, while the memory limit and user count are fixed. applyLicense resets to
 * the non-Pro state first, so if the base class rejects a license, every Pro feature stays off.
 */
package com.jalvelio.platform.workbench;

import com.jalvelio.license.core.License;
import com.jalvelio.platform.engine.EnginePermissions;
import com.jalvelio.platform.engine.license.LicenseEnginePermissions;
import com.jalvelio.platform.engine.license.LicenseEnginePermissionsException;

class WorkbenchPermissions extends LicenseEnginePermissions implements EnginePermissions {

    public final static String PRODUCT_NAME = "Jalvelio Workbench";
    public final static String PRODUCT_EDITION_PRO = "Pro";
    /**
     * 16 × 1024 × 1024 × 1024 = 17,179,869,184 bytes, which getMaxMemory returns whatever the
     * license.
     */
    private final static long MAX_MEMORY = 16l * 1024l * 1024l * 1024l;

    private boolean isPro;

    public WorkbenchPermissions() {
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

        // Any edition other than exactly "Pro" leaves isPro false after the reset above.
        if (getLicense().getFeature("productEdition").equals(PRODUCT_EDITION_PRO)) {
            this.isPro = true;
        }
    }

    @Override
    protected boolean isValidProductName(String productName) {
        return productName.equals(WorkbenchPermissions.PRODUCT_NAME);
    }

    @Override
    protected boolean isValidProductEdition(String productEdition) {
        // Only the Pro edition passes this check, and the comparison is case-sensitive.
        return productEdition.equals(WorkbenchPermissions.PRODUCT_EDITION_PRO);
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
        return 0;
    }

}
