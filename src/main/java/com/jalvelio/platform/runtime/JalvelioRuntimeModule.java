/*
 * Registers the runtime as a module that requires the core module.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.util.classfactory.ClassFactoryManager;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.Module;

@ClassFactoryManager
public class JalvelioRuntimeModule extends Module {

    /**
     * Shared array returned directly by getRequiredModuleClassNames.
     */
    private final static String[] requiredModules = new String[]{JalvelioCoreModule.class.getName()};

    @Override
    public String getName() {
        return "Jalvelio Runtime";
    }

    @Override
    public String[] getRequiredModuleClassNames() {
        return requiredModules;
    }

    /**
     * The base init runs first. Then the config is published to RuntimeConfig, and from that point
     * RuntimeConfig.getInstance returns it.
     */
    @Override
    protected void init(Config config) {
        super.init(config);
        
        RuntimeConfig.setInstance(config);
    }

    @Override
    public String getVersion() {
        // Read from version.properties when RuntimeConstants is loaded.
        return RuntimeConstants.VERSION;
    }

}
