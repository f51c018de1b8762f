/*
 * Encodes an HTML link for a link field: it yields the field's id when a key value is present and
 * null otherwise, and never acts as a command.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.runtime.element.html.HtmlLinkEncoder;

public class AppUiHtmlLinkEncoder implements HtmlLinkEncoder {

    @Override
    public String encode(LinkField linkField, Object keyValue) {
        if (keyValue != null) {
            return linkField.getId();
        }
        return null;
    }

    @Override
    public boolean isCommand() {
        return false;
    }

}
