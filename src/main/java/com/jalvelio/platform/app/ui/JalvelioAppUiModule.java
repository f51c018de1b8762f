/*
 * Concrete UI module that depends on the core module, takes its version from AppUiConstants and
 * registers the bundled ui_specs.xml during init.
 */
package com.jalvelio.platform.app.ui;

import com.jalvelio.platform.core.JalvelioCoreModule;

public final class JalvelioAppUiModule extends AppUiModule {

	/**
	 * The same shared array is returned by getRequiredModuleClassNames on every call.
	 */
	private final static String[] requiredModules={JalvelioCoreModule.class.getName()};

	@Override
	public String getName() {
		return "Jalvelio App UI";
	}
	
	@Override
	public String getUiSpecsFileName() {
		return "/com/jalvelio/platform/app/ui/ui_specs.xml";
	}
	
	@Override
	public String[] getRequiredModuleClassNames() {
		return requiredModules;
	}
	
	@Override
	public String getVersion() {
		return AppUiConstants.VERSION;
	}
}
