/*
 * Browser site that shows the grouped view of one element. It gets a random id, takes its subtitle
 * from the element's name and builds a GroupViewSitePanel, passing on to it load, stop, model
 * updates and dispose. On a model update it looks the element up again by id. If the element is
 * gone, it disposes the panel, sets it to null and marks the site INCONSISTENT with an error.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.util.RandomGuid;

import javax.swing.Icon;
import javax.swing.JPanel;

public class GroupViewSite extends Site {

	private String subtitle;
	private Element element;
	private GroupViewSitePanel groupViewSitePanel;

	public GroupViewSite(Element element) {
		// A new random GUID per instance keeps two sites for the same element distinct.
		super(new RandomGuid().toString());

		this.element = element;
		subtitle = element.getName();

		groupViewSitePanel = new GroupViewSitePanel(this);
	}

	public Element getElement() {
		return element;
	}

	@Override
	public Icon getIcon(IconType type) {
		// Only the SMALL icon type is supported; any other type throws.
		switch (type) {
			case SMALL:
				return AppUiIcons.GROUP_SEARCH;
			default:
				throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}

	@Override
	public String getIconPath(IconType type) {
		switch (type) {
			case SMALL:
				return "/com/jalvelio/platform/app/ui/resource/images/ic_group_work_black_18dp_1x.png";
			default:
				throw new RuntimeException("Unsupported IconType: " + type);
		}
	}

	@Override
	public String getTitle() {
		return "Visão Agrupada";
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public JPanel getPanel() {
		return groupViewSitePanel;
	}

	@Override
	protected void load() {
		super.load();
		groupViewSitePanel.load();
	}

	@Override
	protected void stop() {
		super.stop();
		groupViewSitePanel.stop();
	}

	@Override
	public void updateModel(Model model) {
		super.updateModel(model);

		if (element != null) {
			Element oldElement = element;

			// The lookup uses the old element's id, so the site follows the node found in the
			// updated model under that id.
			element = (Element) model.getNodeRegistry().getNode(oldElement.getId());

			if (element != null) {
				subtitle = element.getName();

				groupViewSitePanel.updateModel(model);
			} else {
				if (groupViewSitePanel != null) {
					groupViewSitePanel.dispose();
				}

				// From here on, getPanel returns null. Because element is now null, later
				// updateModel calls skip this whole block.
				groupViewSitePanel = null;

				Exception error = new Exception("O elemento '" + oldElement.getName() + "' não existe mais no modelo.");

				setStatus(EventStatus.INCONSISTENT);
				setError(error);
			}
		}
	}

	@Override
	public SiteShape getShape() {
		return SiteShape.ROUNDED_BOX;
	}

	@Override
	public void dispose() {
		super.dispose();

		// The panel may already be null if its element vanished from the model.
		if (groupViewSitePanel != null) {
			groupViewSitePanel.dispose();
		}
	}

	@Override
	public String getHelpID() {
		return "info_Browser_GroupView";
	}

}
