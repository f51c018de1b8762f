/*
 * Carries the single property id of a HideNodeProperty element; when the element is read, the XML
 * provider passes getPropertyId to the parent UiSpec to hide that node property.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/* package */ class HideNodePropertyXmlTag extends AbstractUiSpecXmlTag {

	/* package */ static final String TAG = "HideNodeProperty";

	private String propertyId;


	public HideNodePropertyXmlTag() {
		// The property reads and writes the outer propertyId field, so values set through
		// getProperties are what getPropertyId returns.
		getProperties().add(new Property("propertyId", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return HideNodePropertyXmlTag.this.propertyId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				HideNodePropertyXmlTag.this.propertyId = (String) newValue;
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

}
