/*
 * Browser site for listing pictures related to one entity: it holds a Picture element plus the
 * entity key value that PictureRelationsSitePanel uses as a fixed filter on the picture's entity
 * field.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.RandomGuid;

import javax.swing.Icon;

public class PictureRelationsSite extends ElementGroupSite<Picture> {

	public PictureRelationsSite(Picture picture, Object entityKeyValue) {
		// The id comes from a new RandomGuid, so each site gets its own id even for the same
		// picture and key.
		super(new RandomGuid().toString());
		this.setElement(picture);
		this.entityKeyValue = entityKeyValue;
	}

	private final Object entityKeyValue;
	
	Object getEntityKeyValue() {
		return this.entityKeyValue;
	}

	@Override
	protected ElementGroupSitePanel createPanel() {
		return new PictureRelationsSitePanel(this);
	}

	@Override
	public String getTitle() {
		return "Listagem de Fotografias";
	}

	@Override
	public Icon getIcon(IconType type) {
		// Only the SMALL icon type is supported; any other type throws a RuntimeException, as does
		// getIconPath.
		switch (type) {
		case SMALL:
			return AppUiIcons.SEARCH;
		default:
			throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}

	@Override
	public String getIconPath(IconType type) {
		switch (type) {
		case SMALL:
			return "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";
		default:
			throw new RuntimeException("Unsupported IconType: " + type);
		}
	}

	@Override
	public SiteShape getShape() {
		return SiteShape.ROUNDED_BOX;
	}

	@Override
	public String getHelpID() {
		return "info_Browser_PictureRelations";
	}

}
