/*
 * Callback notified by Site.fireStatusChanged, including after each setError.
 */
package com.jalvelio.platform.app.ui.browser;

public interface SiteListener {
	public void statusChanged(SiteEvent e);
}
