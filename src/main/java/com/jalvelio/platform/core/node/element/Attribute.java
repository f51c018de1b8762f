/*
 * Base for element fields that hold stored data. It adds two properties: a key flag and free-text
 * notes. Both setters write through their properties, so changes go through the property mechanism
 * instead of assigning fields directly.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class Attribute extends AbstractElementField implements ElementField, DocumentedNode {

	public static final String PROP_KEY = "key";

	private boolean key;
	private String notes;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;
		// Key
		prop = new Property(PROP_KEY, PropertyType.FLAG, Boolean.FALSE) {

			@Override
			protected Object doGetValue() {
				return key;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// The value is unboxed to `boolean`, so it must be a non-null `Boolean`.
				key = (boolean) newValue;
			}

		};

		prop.setName("É atributo chave");
		getProperties().add(prop);

		prop = new Property("notes", PropertyType.TEXT, "") {

				@Override
				protected Object doGetValue() {
					return notes;
				}

				@Override
				protected void doSetValue(Object newValue) {
					notes = (String) newValue;
				}
			};
		prop.setName("Notas");
		prop.setRequired(false);
		getProperties().add(prop);

	}

	@Override
	public boolean isKey() {
		return key;
	}

	public void setKey(boolean newVal) {
		// Goes through the property so that property handling applies, as `setNotes` does.
		getProperties().getById(PROP_KEY).setValue(newVal);
	}

	@Override
	public String getNotes() {
		return notes;
	}

	@Override
	public void setNotes(String notes) {
		getProperties().getById("notes").setValue(notes);
	}

}
