/*
 * Base for fields that belong to an element and may nest inside other fields. The owning element
 * is either set explicitly or found as the nearest `Element` ancestor. A field's parent field is
 * its parent node when that node is itself a field. Change events are broadcast only by fields at
 * the top level.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractPersistableNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeUtil;

public abstract class AbstractElementField extends AbstractPersistableNode implements ElementField {

	private Element ownerElement;

	public AbstractElementField() {
		ownerElement = null;
	}

	@Override
	public final Element getOwnerElement() {
		if (ownerElement == null) {
			// With no explicit owner, this falls back to the nearest ancestor that is an
			// `Element`.
			return getElement();
		}
		else {
			return ownerElement;
		}
	}

	@Override
	public void setOwnerElement(Element ownerElement) {
		this.ownerElement = ownerElement;
	}

	@Override
	public boolean isFreelyModifiable() {
		return false;
	}

	@Override
	protected void broadcastChange(NodeEvent event) {
		// A nested field, meaning one whose parent is an `ElementField`, swallows the event
		// instead of broadcasting it.
		if (this.getParentField() == null) {
			super.broadcastChange(event);
		}
	}

	@Override
	public Object getParsedDefaultValue() {
		return null;
	}

	@Override
	public final Element getElement() {
		return NodeUtil.getFirstAncestorByClass(this, Element.class);
	}

	@Override
	public ElementField getParentField() {
		Node parent = getParent();
		if (parent instanceof ElementField) {
			return (ElementField) parent;
		}
		else {
			return null;
		}
	}

}
