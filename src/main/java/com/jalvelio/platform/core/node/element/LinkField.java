/*
 * Declares a field that links to another element and tells whether the link is hard.
 */
package com.jalvelio.platform.core.node.element;

public interface LinkField extends ElementField {

	public boolean isHardLink();

	public Element getLinkedElement();
}
