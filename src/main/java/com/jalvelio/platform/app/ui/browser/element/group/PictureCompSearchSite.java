/*
 * Deprecated browser site that opens a picture comparison search panel for a PictureComparator
 * element. Each instance gets a new random GUID as its id, and an optional fixed reference picture
 * key value, left null by the one-argument constructor, is kept for the panel to read.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.util.RandomGuid;

import javax.swing.Icon;

@Deprecated
public class PictureCompSearchSite extends ElementGroupSite<PictureComparator> {

	private Object fixedReferencePictureKeyValue;

	public PictureCompSearchSite(PictureComparator pictureComparator) {
		// A new random id per instance, so two sites for the same comparator are still different
		// sites.
		super(new RandomGuid().toString());
		setElement(pictureComparator);
	}

	public PictureCompSearchSite(PictureComparator pictureComparator, Object fixedReferencePictureKeyValue) {

		super(new RandomGuid().toString());
		setElement(pictureComparator);
		this.fixedReferencePictureKeyValue = fixedReferencePictureKeyValue;
	}

	@Override
	protected ElementGroupSitePanel createPanel() {
		// Passes itself and the element so the panel can read the fixed reference key value.
		return new PictureCompSearchSitePanel(this, getElement());
	}

	@Override
	public Icon getIcon(IconType type) {
		// Only the small icon size is provided; any other type throws.
		switch (type) {
			case SMALL:
				return AppUiIcons.SEARCH;

			default:
				throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}

	@Override
	public String getIconPath(IconType type) {
		// The classpath path matches the small-only support of getIcon.
		switch (type) {
			case SMALL:
				return "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";

			default:
				throw new RuntimeException("Unsupported IconType: " + type);
		}
	}

	@Override
	public String getTitle() {
		return "Pesquisa de Comparação de Fotografias";
	}

	public PictureComparator getPictureComparator() {
		return getElement();
	}

	public Object getFixedReferencePictureKeyValue() {
		return fixedReferencePictureKeyValue;
	}

	@Override
	public SiteShape getShape() {
		return SiteShape.ROUNDED_BOX;
	}

	@Override
	public String getHelpID() {
		return "blank";
	}
}
