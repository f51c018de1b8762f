/*
 * Group site for a search over one element, with a random GUID as its id, a title built from the
 * element spec's name, and an ElementSearchSitePanel as its panel. It supports only the small icon
 * type and throws for any other. Its help id depends on whether the element is an entity or a
 * picture.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.RandomGuid;

import javax.swing.Icon;

public class ElementSearchSite extends ElementGroupSite<Element> {

    private final String title;

    public ElementSearchSite(Element element) {
        // A fresh GUID per instance gives each search its own site id.
        super(new RandomGuid().toString());
        setElement(element);
        // The title is fixed at construction, so a later setElement call does not change it.
        this.title = "Pesquisa de " + element.getSpec().getName();
    }

    @Override
    protected ElementGroupSitePanel createPanel() {
        return new ElementSearchSitePanel(this);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Icon getIcon(IconType type) {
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

        if (getElement() instanceof Entity) {
            return "info_Browser_EntitySearch";
        } else if (getElement() instanceof Picture) {
            return "info_Browser_PictureSearch";
        }

        // Elements that are neither an entity nor a picture fall back to the "blank" help id.
        return "blank";
    }

}
