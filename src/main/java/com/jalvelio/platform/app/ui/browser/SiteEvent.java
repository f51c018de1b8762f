/*
 * Event whose source is the Site whose status or error changed.
 */
package com.jalvelio.platform.app.ui.browser;

import java.util.EventObject;

public class SiteEvent extends EventObject {

	public SiteEvent(Site site) {
		super(site);
	}

	public Site getSite() {
		return (Site) getSource();
	}

}
