/*
 * Abstract container of Sites and Links: subclasses store the sites and links, while this class
 * routes load and stop requests by site id and throws IllegalArgumentException when getSite finds
 * none.
 */
package com.jalvelio.platform.app.ui.browser;

public abstract class Browser {

	public abstract Site getSite(String siteId);

	public void addSite(Site site) throws MaximumSitesExceededException {
		// Both short forms delegate with nodeDelta 0; this one also passes no neighbouring site.
		addSite(site, null, 0);
	}

	public void addSite(Site site, Site nextToSite) throws MaximumSitesExceededException {
		addSite(site, nextToSite, 0);
	}

	public abstract void addSite(Site site, Site nextToSite, int nodeDelta) throws MaximumSitesExceededException;

	/**
	 * Gives the site its back-reference; Site.load and Site.updateModel call checkBrowser and
	 * throw until this has run.
	 */
	protected void configureSiteBrowser(Site site) {
		site.setBrowser(this);
	}

	public void loadSite(String siteId) {

		Site site = getSite(siteId);
		if (site == null) {
			throw new IllegalArgumentException("There is no site with the id '" + siteId + "'.");
		}
		site.load();
	}

	public void stopSite(String siteId) {
		Site site = getSite(siteId);
		if (site == null) {
			throw new IllegalArgumentException("There is no site with the id '" + siteId + "'.");
		}
		site.stop();
	}

	public abstract void addLink(Link link);

	public abstract void goTo(Site site);
	
	public abstract void updateAutoLinks();
	
	public abstract void requireAutoLinkUpdate(Site causingSite);

	public abstract BrowserContext getContext();

}
