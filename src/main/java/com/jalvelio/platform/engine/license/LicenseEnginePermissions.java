/*
 * Validates a License against product rules supplied by subclasses and, once it passes, keeps it
 * and its expirationDate feature for the EnginePermissions queries. Subclasses decide which
 * productName and productEdition feature values are acceptable. applyLicense runs those two checks
 * first, then expiry, then host name.
 */
package com.jalvelio.platform.engine.license;

import com.jalvelio.license.core.License;
import com.jalvelio.platform.engine.EnginePermissions;

public abstract class LicenseEnginePermissions implements EnginePermissions {
	private License license;
	private String expirationDate;

	public LicenseEnginePermissions() {
	}

	public License getLicense() {
		return license;
	}

	private void reset() {
		license = null;
		expirationDate = null;
	}

	/**
	 * Clears any previous license first, so a rejected license leaves no license and a null
	 * expiration date rather than the old ones. The first failing check throws, and the license is
	 * stored only after all four pass.
	 */
	public void applyLicense(License license) throws LicenseEnginePermissionsException {
		reset();

		if (!isValidProductName(license.getFeature("productName"))) {
			throw new LicenseEnginePermissionsException("The license has an invalid product name.");
		}

		if (!isValidProductEdition(license.getFeature("productEdition"))) {
			throw new LicenseEnginePermissionsException("The license has an invalid product edition.");
		}

		if (license.isExpired()) {
			throw new LicenseEnginePermissionsException("The license is expired.");
		}

		if(!license.verifyHostName()) {
			throw new LicenseEnginePermissionsException("The license has the wrong hostname.");
		}

		this.license = license;

		expirationDate = this.license.getFeature("expirationDate");
	}

	/**
	 * Retorna a data de validade da licença.
	 * @return a data de validade da licença, ou null se a licença não possui uma data de validade.
	 */
	@Override
	public String getExpirationDate() {
		return expirationDate;
	}

	protected abstract boolean isValidProductName(String productName);
	protected abstract boolean isValidProductEdition(String productEdition);
}
