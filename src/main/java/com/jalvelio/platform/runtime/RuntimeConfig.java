/*
 * Holds the runtime configuration in one static field for the whole class loader.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.util.config.Config;

public class RuntimeConfig {

    private static Config config;

    private RuntimeConfig() {
    }

    public static Config getInstance() {
        return config;
    }

    /**
     * Set by JalvelioRuntimeModule.init. getInstance() returns null before that.
     */
    static void setInstance(Config config) {
        RuntimeConfig.config = config;
    }

}
