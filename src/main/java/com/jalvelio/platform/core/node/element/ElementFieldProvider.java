/*
 * Adapts an `Element` to `FieldProvider` by forwarding both lookups to the element. The element's
 * field caching therefore applies to provider calls too.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.util.ListMap;

public class ElementFieldProvider implements FieldProvider {

	private final Element element;
	
	public ElementFieldProvider(Element element) {
		this.element = element;
	}
	
	@Override
	public Field getFieldById(String fieldId) {
		// Returns whatever the element returns, including null for an unknown id.
		return element.getFieldById(fieldId);
	}

	@Override
	public ListMap<? extends Field> getFields() {
		return element.getFields();
	}

}
