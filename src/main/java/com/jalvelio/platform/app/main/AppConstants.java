/*
 * Holds application-wide constants: the version read from a bundled properties resource and
 * classpath paths for the image folder and the main frame icons.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.util.VersionUtil;

/**
 * Non-instantiated class for common application constants.
 */
public class AppConstants {
    private AppConstants() {
    }

    /**
     * Computed when the class is first loaded.
     */
    public static final String VERSION = VersionUtil.getVersion("/com/jalvelio/platform/app/version.properties");
    public static final String IMAGES_PACKAGE = "/com/jalvelio/platform/app/resource/images";
    public static final String MAIN_FRAME_ICON_16_PATH = IMAGES_PACKAGE + "/Jalvelio_Icon_White_Square_16.png";
    public static final String MAIN_FRAME_ICON_32_PATH = IMAGES_PACKAGE + "/Jalvelio_Icon_White_Square_32.png";
}
