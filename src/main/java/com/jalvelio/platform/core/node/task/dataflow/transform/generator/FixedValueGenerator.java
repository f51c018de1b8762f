/*
 * Adds one field whose type the user picks and whose value is a constant text parsed according to
 * that type. The type property reads and writes the type of the BasicField built by createField,
 * so the property and the field share one state. A fixed static list limits the type choices, and
 * validate parses the constant to reject text that does not fit the chosen type.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;

@ClassId("FixedValueGenerator")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FixedValueGenerator_16x16.png",
		children = { 
			@Child(classId = "BasicField", editable = false)
		}
)
@Deprecated
public final class FixedValueGenerator extends FieldGenerator
{
	public static String PROP_FIELD_TYPE = "fieldType";
	public static String PROP_FIXED_VALUE = "fixedValue";
	
	// Shared static list of six types, returned as it is when the choices for PROP_FIELD_TYPE are
	// asked for.
	private static List<FieldType> possibleFieldTypes = new ArrayList<>();
	
	static {
		possibleFieldTypes.add(FieldType.STRING);
		possibleFieldTypes.add(FieldType.DATE_TIME);
		possibleFieldTypes.add(FieldType.BOOLEAN);
		possibleFieldTypes.add(FieldType.BIGINT);
		possibleFieldTypes.add(FieldType.SMALLINT);
		possibleFieldTypes.add(FieldType.NUMBER);
	}
	
	private String fixedValue;
	
	@Override
	protected void initProperties() 
	{
		super.initProperties();
		Property prop = null;
		
		// The type is kept on the field, not in this class; the cast to BasicField holds because
		// createField returns a BasicField.
		prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {

			@Override
			protected Object doGetValue() {
				return getField().getFieldType();
			}

			@Override
			protected void doSetValue(Object newValue) {
				((BasicField) getField()).setFieldType((FieldType)newValue);
			}
		};
		prop.setName(CoreBundle.getString("FixedValueGenerator.PROP_FIELD_TYPE"));
		getProperties().add(prop);

		// Not required, and an empty value is treated as no value by getParsedFixedValue.
		prop = new Property(PROP_FIXED_VALUE, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return fixedValue;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				fixedValue = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("FixedValueGenerator.PROP_FIXED_VALUE"));
		prop.setRequired(false);
		getProperties().add(prop);
	}

	public FieldType getFieldType() {
		return getField().getFieldType();
	}
	
	public void setFieldType(FieldType fieldType) {
		getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
	}
	
	public String getFixedValue() {
		return fixedValue;
	}

	public void setFixedValue(String fixedValue) {
		getProperties().getById(PROP_FIXED_VALUE).setValue(fixedValue);
	}
	
	public Object getParsedFixedValue() throws InvalidValueException
	{
		// Null or empty means no value, so parsing is skipped and validation accepts an empty
		// constant for any type.
		if (fixedValue == null || fixedValue.isEmpty()) {
			return null;
		}
		else {
			// The text is parsed by FieldUtil.parseFieldValue using the field's type at call time,
			// so changing the type can change whether the same text parses.
			return FieldUtil.parseFieldValue(getField(), fixedValue);
		}
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) 
	{
		if (PROP_FIELD_TYPE.equals(propertyId)) {
			return possibleFieldTypes;
		}
		else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	@Override
	public void validate() throws InvalidNodeException 
	{
		super.validate();
		// The node stays invalid unless the parse below succeeds.
		setValid(false);
		
		try {
			getParsedFixedValue();
		}
		catch (Exception ex) {
			// Any exception, not only InvalidValueException, becomes an InvalidNodeException tied
			// to this node.
			throw new InvalidNodeException(this, ex);
		}
		
		setValid(true);
	}

	@Override
	protected Field createField() 
	{
		// A plain BasicField, which the type property's cast relies on.
		return new BasicField();
	}
}
