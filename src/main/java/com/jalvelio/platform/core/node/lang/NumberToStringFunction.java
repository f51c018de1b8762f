/*
 * Declares a function node that turns one numeric input into a string result. The formatting
 * pattern is held in a text property that getPattern reads and setPattern writes.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Converts a number into a text (string), using the specified pattern to format the number.
 */
@ClassId("NumberToStringFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Number_16x16.png")
public class NumberToStringFunction extends Function {

	public static final String PROP_PATTERN = "pattern";

	private String pattern;

	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;
				
		// The property defaults to "#,#"; its getter and setter read and write the pattern field
		// directly.
		prop = new Property(PROP_PATTERN, PropertyType.TEXT, "#,#") {
			@Override
			protected Object doGetValue() {
				return pattern;
			}

			@Override
			protected void doSetValue(Object newValue) {
				pattern = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("NumberToStringFunction.PROP_PATTERN"));
		getProperties().add(prop);

	}

	@Override
	public void initInputs() {
		super.initInputs();
		// One input that accepts any of the three numeric types: BIGINT, SMALLINT or NUMBER.
		getInputs().add(new Input(CoreBundle.getString("NumberToStringFunction.INPUT"), FieldType.BIGINT, FieldType.SMALLINT, FieldType.NUMBER));
	}
	
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		// The setter routes through the property rather than assigning the field, so doSetValue
		// performs the actual assignment.
		getProperties().getById(PROP_PATTERN).setValue(pattern);
	}

	@Override
	public FieldType getResultType() {
		return FieldType.STRING;
	}

	/**
	 * Left empty, so this function adds no required fields of its own.
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
		
	}
	
}
