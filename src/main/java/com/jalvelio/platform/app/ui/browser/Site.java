/*
 * Base for browser nodes with a fixed id, a Browser back-reference set by
 * Browser.configureSiteBrowser, an EventStatus starting at INITIAL, a last error and an expired
 * flag. The check and assert methods throw IllegalStateException so that subclasses can validate
 * state before acting. Listeners live in a lazily created list guarded by listenerLock, and
 * setError notifies them.
 */
package com.jalvelio.platform.app.ui.browser;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class Site extends AbstractNoListenerIdentifiable implements Identifiable, BrowserItem {

	private final String id;
	private Browser browser;
	private EventStatus status;
	private List<SiteListener> listeners;
	private Exception error;
	private boolean expired;
	/**
	 * Guards every access to listeners except the null test in fireStatusChanged.
	 */
	private Object listenerLock = new Object();

	public Site(String id) {
		this.id = id;
		browser = null;
		status = EventStatus.INITIAL;
		error = null;
		expired = false;
	}

	public String getId() {
		return id;
	}

	public Browser getBrowser() {
		return browser;
	}

	/**
	 * Package-private, so only code in the browser package, such as Browser.configureSiteBrowser,
	 * can assign it.
	 */
	void setBrowser(Browser browser) {
		this.browser = browser;
	}

	protected void checkBrowser() {
		if (browser == null) {
			throw new IllegalStateException("The site is not added to a browser.");
		}
	}

	protected void checkExpired() {
		if (isExpired()) {
			throw new IllegalStateException("The site is expired and needs to be reloaded.");
		}
	}

	/**
	 * Blacklist check: throws on the first given status that equals the current one and names it;
	 * passes when none match.
	 */
	protected void checkStatus(EventStatus... statuses) {
		for (EventStatus statusToCheck : statuses) {
			if (status == statusToCheck) {
				throw new IllegalStateException("The site status is '" + statusToCheck + "'.");
			}
		}
	}

	/**
	 * Whitelist check: returns as soon as one status matches; otherwise it joins all of them with
	 * commas and trims the trailing comma, so statuses A and B give 'A,B' in the message.
	 */
	protected void assertStatus(EventStatus... statuses) {
		for (EventStatus requiredStatus : statuses) {
			if (status == requiredStatus) {
				return;
			}
		}
		StringBuilder strb = new StringBuilder();
		for (EventStatus requiredStatus : statuses) {
			strb.append(requiredStatus.toString());
			strb.append(",");
		}
		strb.setLength(strb.length() - 1);
		throw new IllegalStateException("The site status must be one of '" + strb.toString() + "'.");
	}

	/**
	 * Created on the first add, remove or read, so a site that never gets listeners keeps null and
	 * fireStatusChanged skips the event.
	 */
	private List<SiteListener> getInternalListeners() {
		if (listeners == null) {
			listeners = new ArrayList<SiteListener>();
		}
		return listeners;
	}

	public void addSiteListener(SiteListener listener) {
		synchronized (listenerLock) {
			getInternalListeners().add(listener);
		}
	}

	public void removeSiteListener(SiteListener listener) {
		synchronized (listenerLock) {
			getInternalListeners().remove(listener);
		}
	}

	public SiteListener[] getSiteListeners() {
		synchronized (listenerLock) {
			return getInternalListeners().toArray(new SiteListener[0]);
		}
	}

	/**
	 * Listeners run on the caller's thread while listenerLock is held, so other threads cannot add
	 * or remove listeners until every listener has been notified.
	 */
	public void fireStatusChanged() {
		if (listeners != null) {
			SiteEvent e = new SiteEvent(this);
			synchronized (listenerLock) {
				for (SiteListener listener : listeners) {
					listener.statusChanged(e);
				}
			}
		}
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public abstract String getTitle();

	public abstract String getSubtitle();

	public abstract Icon getIcon(IconType iconType);

	public abstract String getIconPath(IconType iconType);

	public abstract JPanel getPanel();

	public abstract SiteShape getShape();

	public abstract String getHelpID();
	
	public boolean canAutoLinkTo(Site targetSite) {
		return false;
	}
	
	public Link getAutoLinkTo(Site targetSite) {
		return null;
	}

	/**
	 * Builds a two-row centred HTML table with the title in bold above the subtitle; toString
	 * returns this same text.
	 */
	public String getToolTipText() {
		StringBuilder strb = new StringBuilder();
		strb.append("<html><table cellspacing=0 cellpadding=2 width=100%>");
		strb.append("<tr><td align=center><b>");
		strb.append(getTitle());
		strb.append("</b></td></tr>");
		strb.append("<tr><td align=center>");
		strb.append(getSubtitle());
		strb.append("</td></tr>");
		strb.append("</table></html>");
		return strb.toString();
	}

	@Override
	public final String toString() {
		return getToolTipText();
	}

	/**
	 * Only validates: throws IllegalStateException when no browser is set or the status is
	 * INCONSISTENT, and loads nothing itself.
	 */
	protected void load() {
		checkBrowser();
		checkStatus(EventStatus.INCONSISTENT);
	}

	protected void stop() {
	
	}

	public EventStatus getStatus() {
		return status;
	}

	/**
	 * Unlike setError, this sends no event; fireStatusChanged has to be called separately for
	 * listeners to hear of the change.
	 */
	public void setStatus(EventStatus status) {
		this.status = status;
	}

	/**
	 * The base version only checks that the site is attached to a browser.
	 */
	public void updateModel(Model model) {
		checkBrowser();
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
		fireStatusChanged();
	}

	public void release() {
	}
	
	@Override
	public void dispose() {
	}

}
