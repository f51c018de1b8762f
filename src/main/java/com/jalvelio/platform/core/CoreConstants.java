/*
 * Holds the core module's version as a constant; the private constructor keeps the class from
 * being instantiated.
 */
package com.jalvelio.platform.core;

import com.jalvelio.platform.util.VersionUtil;

public class CoreConstants {

    private CoreConstants() {
    }

    /**
     * Read from a properties resource when this class is first loaded.
     */
    public final static String VERSION = VersionUtil.getVersion("/com/jalvelio/platform/core/version.properties");

}
