/*
 * Static UI settings shared across the app package; none can be changed at runtime.
 */
package com.jalvelio.platform.app.ui;

import com.jalvelio.platform.util.VersionUtil;

import java.awt.Color;

public class AppUiConstants {

	private AppUiConstants() {
	}

	/**
	 * Evaluated once, when the class is initialized, from a classpath properties resource;
	 * JalvelioAppUiModule reports this value as its version.
	 */
	public static final String VERSION = VersionUtil.getVersion("/com/jalvelio/platform/app/ui/version.properties");

	public static final String IMAGES_PACKAGE = "/com/jalvelio/platform/app/ui/resource/images";

	public static final int DATA_FETCH_SIZE = 1000;
	public static final int DEFAULT_VERTICAL_DIVIDER_LOCATION = 110;
	public static final int DEFAULT_HORIZONTAL_DIVIDER_LOCATION = 200;
	public static final int MAX_POPUPMENU_ITEMS = 30;

	public static final boolean AUTOSAVE_MODEL = true;

	public static final Color WARN_PANEL_BACKGROUND_COLOR = new Color(255, 255, 204);

}
