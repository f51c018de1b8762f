/*
 * Checked exception raised when LicenseEnginePermissions refuses a license.
 */
package com.jalvelio.platform.engine.license;

public class LicenseEnginePermissionsException extends Exception {
	public LicenseEnginePermissionsException(String message) {
		super(message);
	}

	public LicenseEnginePermissionsException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Reuses the cause's message, so a null cause throws NullPointerException.
	 */
	public LicenseEnginePermissionsException(Throwable ex) {
		super(ex.getMessage(), ex);
	}
}
