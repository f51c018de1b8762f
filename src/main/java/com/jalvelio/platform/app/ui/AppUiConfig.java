/*
 * Holds one process-wide Config, which each load call replaces wholesale; load must run before
 * isShowDeprecatedNodes reads it.
 */
package com.jalvelio.platform.app.ui;

import com.jalvelio.platform.util.config.Config;

import java.io.File;
import java.io.IOException;

public class AppUiConfig {

	public static final String CONFIG_KEY_SHOW_DEPRECATED_NODES = "app.showDeprecatedNodes";

	private static Config config;

	private AppUiConfig() {
	}

	public static Config getInstance() {
		return config;
	}

	public static void load(File configFile) throws IOException {
		config = new Config();
		config.load(configFile);
	}

	public static boolean isShowDeprecatedNodes() {
		// Defaults to false when the key is absent.
		return config.getBoolean(CONFIG_KEY_SHOW_DEPRECATED_NODES, false);
	}
}
