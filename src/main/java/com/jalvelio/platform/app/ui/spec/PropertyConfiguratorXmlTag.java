/*
 * Holds the property id and configurator class name of a PropertyConfigurator element; when the
 * element is read, the XML provider passes both to UiSpec.setCustomPropertyConfigurator, which
 * loads the class by name.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/* package */ class PropertyConfiguratorXmlTag extends AbstractUiSpecXmlTag {

	/* package */ static final String TAG = "PropertyConfigurator";

	private String propertyId;
	private String className;


	/**
	 * Each Property is backed by its field through the outer-instance reference, so values the XML
	 * layer sets through getProperties are exactly what getPropertyId and getClassName return.
	 */
	public PropertyConfiguratorXmlTag() {
		getProperties().add(new Property("propertyId", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return PropertyConfiguratorXmlTag.this.propertyId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				PropertyConfiguratorXmlTag.this.propertyId = (String) newValue;
			}
		});
		getProperties().add(new Property("className", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return PropertyConfiguratorXmlTag.this.className;
			}

			@Override
			protected void doSetValue(Object newValue) {
				PropertyConfiguratorXmlTag.this.className = (String) newValue;
			}
		});
	}

	@Override
	public String getXmlTag() {
		return TAG;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getClassName() {
		return className;
	}
}
