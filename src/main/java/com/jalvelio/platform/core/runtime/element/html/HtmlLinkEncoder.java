package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.LinkField;

/**
 * Monitor de link de html.
 * Um monitor é usado para definir o link html de um campo e também para indicar se um link representa ou não um comando.
 */
public interface HtmlLinkEncoder {

	/**
	 * Returns the href or onclick text for a link, or null when no anchor should be written.
	 */
	public String encode(LinkField linkField, Object keyValue);
	
	/**
	 * True makes the encoded text an onclick script instead of an href.
	 */
	public boolean isCommand();
	
}
