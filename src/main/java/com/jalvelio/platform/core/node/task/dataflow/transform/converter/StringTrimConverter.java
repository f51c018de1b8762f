/*
 * Sets up a converter step over the string fields of the first input step, each chosen field
 * wrapped in a StringConversionField. It has three settings: a flag to trim white space, a prefix
 * to remove and a suffix to remove. Each setting is a Property whose doGetValue and doSetValue
 * read and write a private field, and the public setters go through the property list so every
 * change follows the property's path.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("StringTrimConverter")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/StringTrimConverter_16x16.png",
		children = { 
			@Child(classId = "StringConversionField", editable = false)
		}
)
@Deprecated
public final class StringTrimConverter extends FieldConverter
{
	public static final String PROP_TRIM_WHITE_SPACES = "trimWhiteSpaces";
	public static final String PROP_PREFIX_TO_REMOVE = "prefixToRemove";
	public static final String PROP_SUFIX_TO_REMOVE = "sufixToRemove";
		
	private boolean trimWhiteSpaces;
	private String prefixToRemove;
	private String sufixToRemove;
		
	public StringTrimConverter() 
	{}
		
	@Override
	protected void initProperties() 
	{
		super.initProperties();
		Property prop = null;
		
		// FLAG property with a default of true; the value is cast to Boolean on set and unboxed
		// into the primitive field.
		prop = new Property(PROP_TRIM_WHITE_SPACES, PropertyType.FLAG, true) {
			
			@Override
			protected Object doGetValue() {
				return trimWhiteSpaces;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				trimWhiteSpaces = (Boolean)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringTrimConverter.PROP_TRIM_WHITE_SPACES"));
		getProperties().add(prop);

		// Empty default and not required, so leaving the prefix blank is allowed.
		prop = new Property(PROP_PREFIX_TO_REMOVE, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return prefixToRemove;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				prefixToRemove = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringTrimConverter.PROP_PREFIX_TO_REMOVE"));
		prop.setRequired(false);
		getProperties().add(prop);

		// Same as the prefix: empty by default and optional.
		prop = new Property(PROP_SUFIX_TO_REMOVE, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return sufixToRemove;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				sufixToRemove = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringTrimConverter.PROP_SUFIX_TO_REMOVE"));
		prop.setRequired(false);
		getProperties().add(prop);
	}
	
	public boolean isTrimWhiteSpaces() {
		return trimWhiteSpaces;
	}

	public void setTrimWhiteSpaces(boolean newVal) {
		// The boolean is boxed when passed to setValue and unboxed again in doSetValue.
		getProperties().getById(PROP_TRIM_WHITE_SPACES).setValue(newVal);
	}

	public String getPrefixToRemove() {
		return prefixToRemove;
	}

	public void setPrefixToRemove(String prefixToRemove) {
		getProperties().getById(PROP_PREFIX_TO_REMOVE).setValue(prefixToRemove);
	}

	public String getSufixToRemove() {
		return sufixToRemove;
	}

	public void setSufixToRemove(String sufixToRemove) 
	{
		getProperties().getById(PROP_SUFIX_TO_REMOVE).setValue(sufixToRemove);
	}

	@Override
	public ConversionField getNewConversionField(Field field) 
	{
		// One StringConversionField per chosen field, matching the declared child class.
		StringConversionField conversionField = new StringConversionField();
		conversionField.setField(field);
		return conversionField;
	}
		
	@Override
	public ListMap<Field> getPossibleFieldsToConvert() {
		if (!getInputSteps().isEmpty()) {
			// Only STRING fields of the first input step are candidates; with no input the list is
			// empty.
			return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(), FieldType.STRING);
		}
		return ListMaps.emptyListMap();
	}
}
