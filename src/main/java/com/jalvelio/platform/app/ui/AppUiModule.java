/*
 * Base for modules that may ship UI spec XML: after the standard Module init, a non-null resource
 * name from getUiSpecsFileName is loaded from the classpath and passed to UiSpecRegistry.
 */
package com.jalvelio.platform.app.ui;

import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.Module;

import java.io.InputStream;

public abstract class AppUiModule extends Module {

	/**
	 * The null default means the module registers no UI specs.
	 */
	public String getUiSpecsFileName() {
		return null;
	}
	
	@Override
	public void init(Config config) {
		super.init(config);
		if (getUiSpecsFileName()!=null) {
			try {
				InputStream inputStream=this.getClass().getResourceAsStream(getUiSpecsFileName());
				if(inputStream==null){
					throw new RuntimeException("Could not find resource '"+getUiSpecsFileName()+"'.");
				}
				UiSpecRegistry.registerFile(inputStream);
			} catch (Exception e) {
				throw new RuntimeException("Erro ao registrar uiSpecs.", e);
			}
		}
		
	}


}
