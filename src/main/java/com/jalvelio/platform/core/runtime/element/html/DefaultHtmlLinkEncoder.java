/*
 * Encodes a link as the link field's id, or as null when the key value is null, and never marks a
 * link as a command.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.LinkField;

/**
 * Encoder padrão para links em html.
 */
public class DefaultHtmlLinkEncoder implements HtmlLinkEncoder {

	public String encode(LinkField linkField, Object keyValue) {
		if (keyValue != null) {
			return linkField.getId();
		} else {
			return null;
		}
	}
	
	public boolean isCommand() {
		return false;
	}
	
}
