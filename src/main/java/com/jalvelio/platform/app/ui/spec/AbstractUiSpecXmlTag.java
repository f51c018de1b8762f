/*
 * Base for objects that stand for UiSpec child elements in XML; each subclass adds its attribute
 * properties in its constructor and supplies its tag name.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

/* package */ abstract class AbstractUiSpecXmlTag {

	private final ListMap<Property> properties;


	public AbstractUiSpecXmlTag() {
		properties = new ArrayListMap<Property>();
	}

	public ListMap<Property> getProperties() {
		return properties;
	}

	public abstract String getXmlTag();

}
