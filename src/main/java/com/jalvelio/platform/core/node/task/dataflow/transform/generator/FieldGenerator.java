/*
 * Base for data steps that pass through every field of the first input step and add one field of
 * their own. Subclasses provide that field through createField, which is called while properties
 * are set up. The field's name is exposed as a property that reads and writes the field directly.
 * doGetFields and getFieldById both combine the new field with the input fields.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

@Deprecated
public abstract class FieldGenerator extends DataStep
{
	public static String PROP_FIELD_NAME = "fieldName";
	
	@ChildNode(Field.class)
	@NoDefaultInstance
	private Field field;
	
	public FieldGenerator() 
	{
	}

	@Override
	protected void initProperties() 
	{
		super.initProperties();
		// The field must exist before the name property is registered, because that property's
		// accessors read and write it directly.
		field = createField();
		Property prop = null;
		
		prop = new Property(PROP_FIELD_NAME, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return field.getName();
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				field.setName((String)newValue);
			}
		};
		prop.setName("Nome do novo campo");
		getProperties().add(prop);
	}
	
	public String getFieldName() {
		return getField().getName();
	}

	public void setFieldName(String fieldName) 
	{
		getProperties().getById(PROP_FIELD_NAME).setValue(fieldName);
	}
	
	@Override
	protected ListMap<Field> doGetFields() {
		if (!getInputSteps().isEmpty()) {
			ListMap<Field> fields = new ArrayListMap<>(getInputSteps().getFirst().getFields());
			// The generated field comes last, so inputs [a, b] give [a, b, new].
			fields.add(field);
			return fields;
		}
		// With no input step the only field is the generated one.
		return ListMaps.singletonListMap(field);
	}
	
	@Override
	public Field getFieldById(String fieldId) 
	{
		// The generated field is checked first, so it wins over an input field with the same id.
		if (field.getId().equals(fieldId)) {
			return field;
		}
		if (!getInputSteps().isEmpty()) {
			return getInputSteps().getFirst().getFieldById(fieldId);
		}
		return null;
	}
	
	public Field getField() {
		return field;
	}

	protected abstract Field createField();
}
