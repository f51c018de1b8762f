/*
 * Common contract for Sites and Links: react to a new Model and release resources.
 */
package com.jalvelio.platform.app.ui.browser;

import com.jalvelio.platform.core.node.model.Model;

public interface BrowserItem {

	public void updateModel(Model model);

	public void dispose();
}
