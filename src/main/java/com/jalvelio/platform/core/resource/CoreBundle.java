/*
 * Looks up localized texts for the core classes through one BundleHelper, built once when the
 * class is initialized from the base name below. Both getString overloads only hand the reference,
 * and any arguments, to that helper.
 */
package com.jalvelio.platform.core.resource;

import com.jalvelio.platform.util.BundleHelper;

/**
 * Resource bundle for texts used by classes in the core package.
 */
public class CoreBundle {

    private final static BundleHelper bundleHelper;
    
    static {
        
    	bundleHelper = new BundleHelper("com.jalvelio.platform.core.resource.i18n.CoreBundle");
        
    }
    
    private CoreBundle() {
    }

    public static String getString(String resourceReference) {
    	return bundleHelper.getString(resourceReference);
    }
    
    public static String getString(String resourceReference, Object... arguments) {
    	return bundleHelper.getString(resourceReference, arguments);
    }
    
}
