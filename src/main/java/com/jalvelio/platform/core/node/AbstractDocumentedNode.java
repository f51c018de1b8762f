/*
 * Adds a free-text notes property to nodes. The value is stored in a field and registered in the
 * node's property list during initProperties, and setNotes writes through that property.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class AbstractDocumentedNode
		extends AbstractNode
		implements DocumentedNode {

	// ------------------------------------------------------------
	// Variable declaration section
	// ------------------------------------------------------------
	private String notes;

	@Override
	protected void initProperties() {
		// Runs the parent setup first, so notes is added after the inherited properties.
		super.initProperties();
		Property prop = null;
		
		prop = new Property("notes", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return notes;
			}
			@Override
			protected void doSetValue(Object newValue) {
				notes = (String)newValue;
			}
		};
		prop.setName("Notas");
		prop.setRequired(false);
		getProperties().add(prop);

	}
	
	// ------------------------------------------------------------
	// Getter and setter methods section
	// ------------------------------------------------------------

	@Override
	public String getNotes() {
		return notes;
	}

	@Override
	public void setNotes( String notes) {
		// Goes through the registered Property, whose doSetValue then stores the field, rather
		// than assigning notes directly.
		getProperties().getById("notes").setValue(notes);
	}
}
