/*
 * Static access to the runtime's localized messages through a BundleHelper bound to the i18n
 * RuntimeBundle resource. Callers pass a key and optional values for the message.
 */
package com.jalvelio.platform.runtime.resource;

import com.jalvelio.platform.util.BundleHelper;

public class RuntimeBundle {
    private static final BundleHelper bundleHelper = new BundleHelper("com.jalvelio.platform.runtime.resource.i18n.RuntimeBundle");

    /**
     * The private constructor prevents instantiation.
     */
    private RuntimeBundle() {
    }

    public static String getString(String key) {
        return bundleHelper.getString(key);
    }

    /**
     * A call with only a key resolves to the single-argument overload, not to this one.
     */
    public static String getString(String key, Object... values) {
        return bundleHelper.getString(key, values);
    }
}
