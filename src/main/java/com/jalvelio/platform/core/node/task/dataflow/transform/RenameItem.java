/*
 * Pairs a referenced Field with a new name held in the newFieldName property. It lazily builds one
 * OrganizeFieldWrapper that shows the field under that name.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("RenameItem")
@NodeSpecification
public class RenameItem extends FieldReference<Field> implements Node {
	
	public static final String PROP_NEW_FIELD_NAME = "newFieldName";
	
	private String newFieldName;
	private OrganizeFieldWrapper fieldWrapper;
	
	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;

		prop = new Property(RenameItem.PROP_NEW_FIELD_NAME, PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return newFieldName;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// Before the wrapper exists the name is only stored here; getFieldWrapper passes
				// it in when it builds the wrapper. After that, each change is pushed to the
				// wrapper so its name follows later edits.
				newFieldName = (String) newValue;				
				if (fieldWrapper != null) {
					fieldWrapper.setNewName(newFieldName);
				}
			}

		};

		prop.setName(CoreBundle.getString("RenameItem.PROP_NEW_FIELD_NAME"));
		getProperties().add(prop);		
	}
	
	public String getNewFieldName() {
		return newFieldName;
	}

	public void setNewFieldName(String newFieldName) {
		getProperties().getById(PROP_NEW_FIELD_NAME).setValue(newFieldName);
	}
	
	/**
	 * The wrapper is built on the first call from the field returned at that moment. Later calls
	 * return that same wrapper around the same field.
	 */
	Field getFieldWrapper() {
		if (fieldWrapper == null) {
			fieldWrapper = new OrganizeFieldWrapper(getField(), newFieldName);
		}
		
		return fieldWrapper;
	}

}
