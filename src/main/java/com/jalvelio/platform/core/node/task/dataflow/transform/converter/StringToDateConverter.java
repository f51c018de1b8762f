/*
 * Sets up a converter step that turns string fields of the first input step into dates, wrapping
 * each chosen field in a DateConversionField. Its four settings are held as Property objects
 * registered in initProperties: main and alternative date masks, a default time zone id, and the
 * id of a field that can supply a time zone. Each property's doGetValue and doSetValue read and
 * write the private fields below, and the public setters go through the property list instead of
 * assigning directly. The time zone field id is resolved against the first input step and cached
 * while the node is optimized; initOptimized clears that cache. validate rejects a default time
 * zone id that java.util.TimeZone does not recognise.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;
import java.util.TimeZone;

@ClassId("StringToDateConverter")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/StringToDateConverter_16x16.png",
		children = { 
			@Child(classId = "DateConversionField", editable = false)
		}
)
@Deprecated
public final class StringToDateConverter extends FieldConverter
{
	// Ids used both to register each property and to find it again with getProperties().getById in
	// the setters.
	public static final String PROP_DATE_MASK = "dateMask";
	public static final String PROP_ALTERNATIVE_DATE_MASK = "alternativeDateMask";
	public static final String PROP_DEFAULT_TIME_ZONE = "defaultTimeZone";
	public static final String PROP_TIME_ZONE_FIELD = "timeZoneField";
		
	private String dateMask;
	private String alternativeDateMask;
	private String defaultTimeZone;
	private String timeZoneFieldId;
	// Filled only in optimized mode by getTimeZoneField; null means not resolved yet or no match
	// was found.
	private Field cachedTimeZoneField;
		
	public StringToDateConverter() 
	{}
		
	@Override
	protected void initProperties() 
	{
		// Base properties are registered first, and the ones below are added after them.
		super.initProperties();
		Property prop = null;
		
		prop = new Property(PROP_DATE_MASK, PropertyType.TEXT, "DD/MM/YYYY HH:NN:SS") {
			
			@Override
			protected Object doGetValue() {
				return dateMask;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				dateMask = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringToDateConverter.PROP_DATE_MASK"));
		getProperties().add(prop);
		
		prop = new Property(PROP_ALTERNATIVE_DATE_MASK, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return alternativeDateMask;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				alternativeDateMask = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringToDateConverter.PROP_ALTERNATIVE_DATE_MASK"));
		prop.setRequired(false);
		getProperties().add(prop);
		
		prop = new Property(PROP_DEFAULT_TIME_ZONE, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return defaultTimeZone;
			}
			
			@Override
			protected void doSetValue(Object newValue) 
			{
				defaultTimeZone = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("StringToDateConverter.PROP_DEFAULT_TIME_ZONE"));
		prop.setRequired(false);
		getProperties().add(prop);

		// Only the field's id is stored as text; getIdentifiableValue turns it into the Field
		// object through getTimeZoneField, so this property can show the referenced field itself.
		prop = new Property(PROP_TIME_ZONE_FIELD, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return timeZoneFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				timeZoneFieldId = (String)newValue;
			}
			
			@Override
			public Identifiable getIdentifiableValue()
			{
				return getTimeZoneField();
			}
		};
		prop.setName(CoreBundle.getString("StringToDateConverter.PROP_TIME_ZONE_FIELD"));
		prop.setRequired(false);
		getProperties().add(prop);
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		// Dropping the cached field makes the next optimized lookup resolve the id again against
		// the current inputs.
		cachedTimeZoneField = null;
	}
	
	public final String getDateMask() {
		return dateMask;
	}

	public void setDatMask(String dateMask) {
		// Going through the property ends in its doSetValue, so the value passes through the same
		// path as an edit made on the property.
		getProperties().getById(PROP_DATE_MASK).setValue(dateMask);
	}

	public final String getAlternativeDateMask() {
		return alternativeDateMask;
	}

	public void setAlternativeDateMask(String alternativeDateMask) {
		getProperties().getById(PROP_ALTERNATIVE_DATE_MASK).setValue(alternativeDateMask);
	}

	public String getDefaultTimeZone() {
		return defaultTimeZone;
	}
	
	public void setDefaultTimeZone(String defaultTimeZone)
	{
		getProperties().getById(PROP_DEFAULT_TIME_ZONE).setValue(defaultTimeZone);
	}
	
	protected String getTimeZoneFieldId()
	{
		return timeZoneFieldId;
	}
	
	protected void setTimeZoneFieldId(String timeZoneFieldId)
	{
		getProperties().getById(PROP_TIME_ZONE_FIELD).setValue(timeZoneFieldId);
	}
	
	// In optimized mode a found field is cached, but a null result is not, so a failed lookup is
	// repeated on every call; outside optimized mode every call looks the field up again.
	public Field getTimeZoneField()
	{
		if (isOptimized()) {
			if (cachedTimeZoneField == null) {
				cachedTimeZoneField = doGetTimeZoneField();
			}
			return cachedTimeZoneField;
		}
		else {
			return doGetTimeZoneField();
		}
	}

	private Field doGetTimeZoneField()
	{
		if (!getInputSteps().isEmpty()) {
			// Only the first input step is searched, and with no input steps the result is null.
			return getInputSteps().getFirst().getFieldById(timeZoneFieldId);
		}
		return null;
	}
	
	public void setTimeZoneField(Field timeZoneField)
	{
		if (timeZoneField == null) {
			// Null clears the reference by storing "", the same value as the property default.
			setTimeZoneFieldId("");
		}
		else {
			setTimeZoneFieldId(timeZoneField.getId());
		}
	}

	@Override
	public ConversionField getNewConversionField(Field field) 
	{
		// Each field chosen for conversion gets its own DateConversionField wrapper, matching the
		// declared child class.
		DateConversionField conversionField = new DateConversionField();
		conversionField.setField(field);
		return conversionField;
	}
		
	@Override
	public ListMap<Field> getPossibleFieldsToConvert() {
		if (!getInputSteps().isEmpty()) {
			// Only STRING fields are offered, so non-text columns cannot be picked for date
			// conversion.
			return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(), FieldType.STRING);
		}
		return ListMaps.emptyListMap();
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) 
	{
		// Choices for the time zone field are the BIGINT, SMALLINT and STRING fields of the first
		// input step, or an empty list when there is no input.
		if (PROP_TIME_ZONE_FIELD.equals(propertyId)) {
			if (!getInputSteps().isEmpty()) {
				return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(), FieldType.BIGINT, FieldType.SMALLINT, FieldType.STRING);
			} 
			return ListMaps.EMPTY_LIST_MAP;
		}
		return super.getPossiblePropertyValues(propertyId);
	}
	
	@Override
	public void validate() throws InvalidNodeException 
	{
		super.validate();
		// The node is marked invalid while the check runs, so if throwInvalidPropertyValue throws
		// it stays invalid; it only becomes valid at the end.
		setValid(false);
		
		if (!defaultTimeZone.isEmpty()) {
			// unknown time zone ids fall back to GMT
			TimeZone tz = TimeZone.getTimeZone(defaultTimeZone);
			// Example: "America/Sao_Paulo" resolves to its own id and passes, "Mars/Base" resolves
			// to "GMT" and is rejected, and the literal "GMT" passes because of the first test.
			if (!defaultTimeZone.equals("GMT") && tz.getID().equals("GMT")) {
				throwInvalidPropertyValue(getProperties().getById(PROP_DEFAULT_TIME_ZONE));
			}
		}
		
		setValid(true);
	}
}
