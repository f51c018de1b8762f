/*
 * Abstract base for site panels: subclasses implement updateModel and dispose, and may override
 * release, which does nothing here.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.node.model.Model;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class SitePanel extends JPanel {
	public SitePanel() {
		super();
	}
	
	public SitePanel(LayoutManager layout) {
		super(layout);
	}
	
	public void release() {
	}
	
	public abstract void updateModel(Model model);
	
	public abstract void dispose();	
}
