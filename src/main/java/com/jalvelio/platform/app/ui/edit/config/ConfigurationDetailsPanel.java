/*
 * Adds nothing to the tabbed children details panel except constructing it with the argument
 * false.
 */
package com.jalvelio.platform.app.ui.edit.config;

import com.jalvelio.platform.app.ui.edit.TabbedChildrenNodeDetailsPanel;

@SuppressWarnings("serial")
public class ConfigurationDetailsPanel extends TabbedChildrenNodeDetailsPanel {

	public ConfigurationDetailsPanel() {
		super(false);
	}

}
