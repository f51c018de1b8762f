/*
 * Contract for a field inside an element, covering its owner and containing element, size, key and
 * leaf status, and its place in a field tree.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FormatedField;
import com.jalvelio.platform.util.ListMap;

public interface ElementField extends FormatedField {

	public Element getElement();

	/**
	 * May differ from `getElement` when a field is shown under an element other than the one that
	 * defines it.
	 */
	public Element getOwnerElement();
	public void setOwnerElement(Element entity);

	public int getFieldSize();
	public boolean isKey();
	public boolean isLeafField();
	public boolean isFreelyModifiable();

	public ElementField getParentField();
	public ListMap<ElementField> getChildFields();
	public Object getParsedDefaultValue();

}
