/*
 * Deprecated PicturePanel subclass that adds no behavior: each constructor forwards its arguments
 * unchanged, and getScrollPane is declared public and returns the parent's scroll pane.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.ListMap;

import javax.swing.JScrollPane;

@Deprecated
public class PictureCompPicturePanel extends PicturePanel {

    public PictureCompPicturePanel(Site site) {
        super(site);
    }

    public PictureCompPicturePanel(Site site, String subtitle) {
        super(site, subtitle);
    }

    /**
     * Passes the picture, its element key value, the fields and their values straight to
     * PicturePanel, which may throw AppException.
     */
    public PictureCompPicturePanel(Picture picture, Object pictureElementKeyValue, Site site, String subtitle, ListMap<ElementField> fields, Object[] values) throws AppException {
        super(picture, pictureElementKeyValue, site, subtitle, fields, values);
    }

    @Override
    public JScrollPane getScrollPane() {
        return super.getScrollPane();
    }
}
