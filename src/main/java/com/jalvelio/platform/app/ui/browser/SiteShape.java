/*
 * The values a Site reports through getShape: ICON or ROUNDED_BOX.
 */
package com.jalvelio.platform.app.ui.browser;

public enum SiteShape {
	ICON, ROUNDED_BOX;
}
