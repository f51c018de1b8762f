/*
 * Checked exception that Browser.addSite declares for when no more sites fit.
 */
package com.jalvelio.platform.app.ui.browser;

public class MaximumSitesExceededException extends Exception {

	public MaximumSitesExceededException() {
		super("O número máximo de componentes foi atingido.");
	}
}
