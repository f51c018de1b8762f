/*
 * Shows the currently selected Site: the site's own panel fills the centre, a subtitle strip above
 * shows its title, and an EventStatusBar below shows status, errors and, for element-group sites,
 * item counts and filter links. setSite swaps the site and moves a SiteListener from the old site
 * to the new one, and each status event re-runs updateSubtitleAndStatusBar. Both methods are
 * synchronized on the panel, so a refresh cannot interleave with a swap.
 */
package com.jalvelio.platform.app.model.browser;

import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteEvent;
import com.jalvelio.platform.app.ui.browser.SiteListener;
import com.jalvelio.platform.app.ui.browser.element.group.ElementGroupSite;
import com.jalvelio.platform.app.ui.util.EventStatusBar;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SiteDetailsPanel extends JPanel {
	private final SubtitlePanel subtitlePanel;
	private final EventStatusBar statusBar;

	private final SiteListener siteListener;
	/**
	 * The three link actions read the site field when clicked, not when created, so they act on
	 * the site shown at that moment; the filter actions do nothing for sites that are not element
	 * groups.
	 */
	private final ActionListener actionListenerShowError;
	private final ActionListener actionListenerClearItemFilter;
	private final ActionListener actionListenerEditItemFilter;

	private Site site;

	private JPanel jPanelDetails;

	public SiteDetailsPanel() {
		// Must run first: it sets the BorderLayout and creates jPanelDetails, which the add calls
		// and setSite below rely on.
		initComponents();

		this.siteListener = new SiteListener() {
			@Override
			public void statusChanged(SiteEvent e) {
				updateSubtitleAndStatusBar();
			}
		};

		this.actionListenerShowError = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (site != null && site.getError() != null) {
					GuiHelper.showError(SiteDetailsPanel.this, site.getError());
				}
			}
		};

		this.actionListenerClearItemFilter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (site instanceof ElementGroupSite) {
					ElementGroupSite groupSite = (ElementGroupSite) site;
					groupSite.clearItemFilter();
				}
			}
		};

		this.actionListenerEditItemFilter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (site instanceof ElementGroupSite) {
					ElementGroupSite groupSite = (ElementGroupSite) site;
					groupSite.editItemFilter();
				}
			}
		};

		this.subtitlePanel = new SubtitlePanel("");
		add(subtitlePanel, BorderLayout.NORTH);

		this.statusBar = new EventStatusBar();
		add(statusBar, BorderLayout.SOUTH);

		// Starts with no site, which hides both bars; this has to follow their creation because
		// the null branch of setSite uses them.
		setSite(null);
	}

	private synchronized void updateSubtitleAndStatusBar() {
		StringBuilder nameBuilder = new StringBuilder();
		// Builds "title: subtitle", so title A with subtitle B gives "A: B"; with a null subtitle
		// only the title is shown.
		nameBuilder.append(site.getTitle());
		if (site.getSubtitle() != null) {
			nameBuilder.append(": ");
			nameBuilder.append(site.getSubtitle());
		}
		subtitlePanel.setSubtitle(nameBuilder.toString());

		statusBar.setStatus(site.getStatus());

		// An error with a null or empty message still gets a clickable link with a fixed text, so
		// the error dialog stays reachable.
		if (site.getError() != null) {
			if (site.getError().getMessage() != null && !site.getError().getMessage().isEmpty()) {
				statusBar.showLinkButton(site.getError().getMessage(), Color.RED, actionListenerShowError);
			} else {
				statusBar.showLinkButton("Erro interno.", Color.RED, actionListenerShowError);
			}
		} else {
			statusBar.hideLinkButton();
		}

		// Cleared on every refresh so an earlier count does not linger; the group branch below may
		// set it again, and its link calls run after the error link above.
		statusBar.setDescription(null);
		if (site instanceof ElementGroupSite) {
			ElementGroupSite groupSite = (ElementGroupSite) site;
			if (groupSite.getStatus() == EventStatus.WARNING) {
				statusBar.setDescription(groupSite.getWarningMessage());
				statusBar.showLinkButton("Editar filtro", Color.BLUE, actionListenerEditItemFilter);

			} else if (groupSite.getStatus() != EventStatus.ERROR && groupSite.getStatus() != EventStatus.INCONSISTENT
					&& groupSite.isItemCountEnabled()) {

				StringBuilder statusDescription = new StringBuilder();
				statusDescription.append(groupSite.getItemCount());
				statusDescription.append(" ");
				if (groupSite.getItemCount() == 1) {
					statusDescription.append("item");
				} else {
					statusDescription.append("itens");
				}

				// A negative filtered-out count means no filter is active, so only "N itens" is
				// shown and no remove-filter link. For example 3 shown and 2 filtered out gives "3
				// itens em exibição (de um total de 5 itens)".
				if (groupSite.getFilteredOutItemCount() >= 0) {
					statusDescription.append(" em exibição (de um total de ");
					int totalCount = groupSite.getItemCount() + groupSite.getFilteredOutItemCount();
					statusDescription.append(totalCount);
					statusDescription.append(" ");
					if (totalCount == 1) {
						statusDescription.append("item");
					} else {
						statusDescription.append("itens");
					}
					statusDescription.append(")");

					// Enable link button to clear the filter:
					statusBar.showLinkButton("Remover filtro", Color.BLUE, actionListenerClearItemFilter);
				}

				statusBar.setDescription(statusDescription.toString());
			}
		}

		validate();
		repaint();
	}

	public synchronized void setSite(Site site) {
		// Detach from the old site first so its later events no longer refresh this panel after
		// the swap.
		if (this.site != null) {
			this.site.removeSiteListener(siteListener);
		}

		this.site = site;

		jPanelDetails.removeAll();
		if (site != null) {
			JPanel panel = site.getPanel();
			if (panel != null) {
				jPanelDetails.add(panel, BorderLayout.CENTER);
			}

			subtitlePanel.setVisible(true);
			statusBar.setVisible(true);

			site.addSiteListener(siteListener);
			updateSubtitleAndStatusBar();

		} else {
			subtitlePanel.setSubtitle("");
			subtitlePanel.setVisible(false);
			statusBar.setVisible(false);
		}

		validate();
		repaint();
	}

	private void initComponents() {
		jPanelDetails = new JPanel();

		setLayout(new BorderLayout());

		jPanelDetails.setLayout(new BorderLayout());
		add(jPanelDetails, BorderLayout.CENTER);
	}

}
