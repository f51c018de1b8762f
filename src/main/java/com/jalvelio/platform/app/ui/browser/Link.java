/*
 * Edge between two Sites with an optional label and dynamic and directional flags; its updateModel
 * and dispose do nothing, so it carries only this plain state.
 */
package com.jalvelio.platform.app.ui.browser;

import com.jalvelio.platform.core.node.model.Model;

public class Link implements BrowserItem {

	private Site sourceSite;
	private Site targetSite;
	private String label;
	private boolean dynamic;
	private boolean directional;

	/**
	 * Leaves both endpoints and the label null, while the chained constructors still make it
	 * non-dynamic and directional.
	 */
	public Link() {
		this(null, null);
	}

	public Link(Site sourceSite, Site targetSite) {
		this(sourceSite, targetSite, null);
	}

	public Link(Site sourceSite, Site targetSite, String label) {
		setSource(sourceSite);
		setTarget(targetSite);
		setLabel(label);
		// Every constructor ends here, so every new link starts non-dynamic and directional.
		setDynamic(false);
		setDirectional(true);
	}

	public Site getSource() {
		return sourceSite;
	}

	public Site getTarget() {
		return targetSite;
	}

	public void setSource(Site sourceSite) {
		this.sourceSite = sourceSite;
	}

	public void setTarget(Site targetSite) {
		this.targetSite = targetSite;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isDirectional() {
		return directional;
	}

	public void setDirectional(boolean directional) {
		this.directional = directional;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	@Override
	public void updateModel(Model model) {
		
	}
	
	@Override
	public void dispose() {
	}

}
