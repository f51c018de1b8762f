/*
 * Defines a data step that compares a primary and a secondary list field, each a STRING field
 * picked from the first input step and split on a one-character delimiter that defaults to ";". It
 * exposes two tagged STRING output fields for the items missing from each list. Every setting
 * lives behind a Property, and the public setters write through the property list rather than the
 * instance variables. Field lookups go to the first input step only. When the step is optimized,
 * the resolved list fields are cached until initOptimized clears them.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.BasicTaggedField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Compares two lists and produces two new fields: notInPrimaryList and notInSecondaryList.
 * 
 */
@ClassId("ListComparison")
@NodeSpecification(children = {
		@Child(classId = "BasicTaggedField", editable = false)
})
public class ListComparison extends DataStep {

	// :: Constants
	public static String PROP_PRIMARY_LIST_FIELD_ID = "primaryListFieldId";
	public static String PROP_SECONDARY_LIST_FIELD_ID = "secondaryListFieldId";
	public static final String PROP_LIST_DELIMITER = "listDelimiter";
	public static String PROP_NOT_IN_PRIMARY_LIST_FIELD_NAME = "notInPrimaryListFieldName";
	public static String PROP_NOT_IN_SECONDARY_LIST_FIELD_NAME = "notInSecondaryListFieldName";
	
	// These tags tie each @ChildNode field below to its own BasicTaggedField child, so the two
	// output fields can be told apart even though both share the class id declared in the
	// specification.
	private static final String TAG_FIELD_NOT_IN_PRIMARY = "NOT_IN_PRIMARY"; 
	private static final String TAG_FIELD_NOT_IN_SECONDARY = "NOT_IN_SECONDARY";

	// :: Instance variables
	private String primaryListFieldId;
	private String secondaryListFieldId;
	private String listDelimiter;
	
	@ChildNode(value=BasicTaggedField.class, tag=TAG_FIELD_NOT_IN_PRIMARY)
	private BasicTaggedField fieldNotInPrimaryList;
	
	@ChildNode(value=BasicTaggedField.class,tag=TAG_FIELD_NOT_IN_SECONDARY)
	private BasicTaggedField fieldNotInSecondaryList;
	
	// These caches are filled only while the step is optimized; initOptimized resets them to null
	// so they are looked up again.
	private Field cachedPrimaryListField;
	private Field cachedSecondaryListField;
	
	// Gives both output fields a localized default name and the STRING type. They are used without
	// a null check, so both children must already exist once super.initDefaultChildren has run.
	protected void initDefaultChildren() {
		super.initDefaultChildren();
		this.fieldNotInPrimaryList.setName(CoreBundle.getString("ListComparison.fieldNotInPrimaryList.name"));
		this.fieldNotInPrimaryList.setFieldType(FieldType.STRING);
		this.fieldNotInSecondaryList.setName(CoreBundle.getString("ListComparison.fieldNotInSecondaryList.name"));
		this.fieldNotInSecondaryList.setFieldType(FieldType.STRING);
	}
	
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// The property stores only the field id, with "" as its default. getIdentifiableValue
		// resolves that id to the actual Field through getPrimaryListField, so the property can
		// show the field object while keeping the id as its value.
		prop = new Property(ListComparison.PROP_PRIMARY_LIST_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return primaryListFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				primaryListFieldId = (String) newValue;
			}
			
			public Identifiable getIdentifiableValue() {
				return getPrimaryListField();
			}
		};

		prop.setName(CoreBundle.getString("ListComparison.PROP_PRIMARY_LIST_FIELD_ID"));
		getProperties().add(prop);

		prop = new Property(ListComparison.PROP_SECONDARY_LIST_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return secondaryListFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				secondaryListFieldId = (String) newValue;
			}
			
			public Identifiable getIdentifiableValue() {
				return getSecondaryListField();
			}

		};

		prop.setName(CoreBundle.getString("ListComparison.PROP_SECONDARY_LIST_FIELD_ID"));
		getProperties().add(prop);

		// The delimiter defaults to ";", and validate rejects any value longer than one character.
		prop = new Property(ListComparison.PROP_LIST_DELIMITER, PropertyType.TEXT, ";") {

			@Override
			protected Object doGetValue() {
				return listDelimiter;
			}

			@Override
			protected void doSetValue(Object newValue) {
				listDelimiter = (String) newValue;
			}

		};

		prop.setName(CoreBundle.getString("ListComparison.PROP_LIST_DELIMITER"));
		getProperties().add(prop);
		
		// This property has no backing variable of its own. It reads and writes the name of the
		// output child directly, so renaming through the property renames the field that
		// downstream steps see.
		prop = new Property(ListComparison.PROP_NOT_IN_PRIMARY_LIST_FIELD_NAME, PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return fieldNotInPrimaryList.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
				fieldNotInPrimaryList.setName((String) newValue);
			}

		};

		prop.setName(CoreBundle.getString("ListComparison.PROP_NOT_IN_PRIMARY_LIST_FIELD_NAME"));
		getProperties().add(prop);

		prop = new Property(ListComparison.PROP_NOT_IN_SECONDARY_LIST_FIELD_NAME, PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return fieldNotInSecondaryList.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
				fieldNotInSecondaryList.setName((String) newValue);
			}

		};

		prop.setName(CoreBundle.getString("ListComparison.PROP_NOT_IN_SECONDARY_LIST_FIELD_NAME"));
		getProperties().add(prop);
	}
	
	// The caches are cleared before the super call so that the next lookup resolves against the
	// current input steps instead of a field found earlier.
	protected void initOptimized() {
		this.cachedPrimaryListField = null;
		this.cachedSecondaryListField = null;
		super.initOptimized();
	}
	
	// :: Properties related methods	

	protected String getPrimaryListFieldId() {
		return primaryListFieldId;
	}

	// The value goes through the property's setValue, which reaches doSetValue, rather than being
	// assigned to the variable directly.
	protected void setPrimaryListFieldId(String primaryListFieldId) {
		getProperties().getById(PROP_PRIMARY_LIST_FIELD_ID).setValue(primaryListFieldId);
	}
	
	// While optimized, the first non-null lookup result is kept. A null result is not cached, so
	// the lookup repeats on each call until the id resolves.
	public Field getPrimaryListField() {
		if (isOptimized()) {
			if (this.cachedPrimaryListField == null) {
				this.cachedPrimaryListField = doGetPrimaryListField();
			}
			
			return this.cachedPrimaryListField;
			
		} else {
			return doGetPrimaryListField();
		}
	}

	// Only the first input step is searched. With no input steps the result is null.
	private Field doGetPrimaryListField() {
		if (!this.getInputSteps().isEmpty()) {
			return this.getInputSteps().getFirst().getFieldById(primaryListFieldId);
		} else {
			return null;
		}
	}

	// A null field stores the id "", which is the same as the property's default.
	public void setPrimaryListField(Field field) {
		if (field != null) {
			setPrimaryListFieldId(field.getId());
		} else {
			setPrimaryListFieldId("");
		}
	}
	
	// Both list properties offer as choices only the STRING-typed fields of the first input step.
	// With no input the shared empty ListMap is returned.
	public ListMap<Field> getPossibleListFields() {
		if (!this.getInputSteps().isEmpty()) {
			return FieldUtil.getFieldsForTypes(this.getInputSteps().getFirst().getFields(), FieldType.STRING);
		} else {
			return ListMaps.EMPTY_LIST_MAP;
		}
	}

	public String getSecondaryListFieldId() {
		return secondaryListFieldId;
	}

	public void setSecondaryListFieldId(String secondaryListFieldId) {
		getProperties().getById(PROP_SECONDARY_LIST_FIELD_ID).setValue(secondaryListFieldId);
	}

	public Field getSecondaryListField() {
		if (isOptimized()) {
			if (this.cachedSecondaryListField == null) {
				this.cachedSecondaryListField = doGetSecondaryListField();
			}
			
			return this.cachedSecondaryListField;
			
		} else {
			return doGetSecondaryListField();
		}
	}
	
	private Field doGetSecondaryListField() {
		if (!this.getInputSteps().isEmpty()) {
			return this.getInputSteps().getFirst().getFieldById(secondaryListFieldId);
		} else {
			return null;
		}
	}

	public void setSecondaryListField(Field field) {
		if (field != null) {
			setSecondaryListFieldId(field.getId());
		} else {
			setSecondaryListFieldId("");
		}
	}

	public String getListDelimiter() {
		return listDelimiter;
	}

	public void setListDelimiter(String listDelimiter) {
		getProperties().getById(PROP_LIST_DELIMITER).setValue(listDelimiter);
	}
	
	// The two output fields are checked first and the first input step second. An output field
	// therefore shadows an input field that has the same id, and the null checks let the lookup
	// work before the children exist.
	public Field getFieldById(String fieldId) {
		if (this.fieldNotInPrimaryList != null && this.fieldNotInPrimaryList.getId().equals(fieldId)) {
			return fieldNotInPrimaryList;
		} else if (this.fieldNotInSecondaryList != null && this.fieldNotInSecondaryList.getId().equals(fieldId)) {
			return fieldNotInSecondaryList;
		} else {
			if (!this.getInputSteps().isEmpty()) {
				return this.getInputSteps().getFirst().getFieldById(fieldId);
			} else {
				return null;
			}
		}
	}
	
	public BasicTaggedField getNotInPrimaryListField() {
		return this.fieldNotInPrimaryList;
	}
	
	public BasicTaggedField getNotInSecondaryListField() {
		return this.fieldNotInSecondaryList;
	}
	
	// Builds the output schema as every field of the first input step in its order, followed by
	// the not-in-primary field and then the not-in-secondary field. For example, input [a, b]
	// gives [a, b, notInPrimary, notInSecondary].
	protected ListMap<Field> doGetFields() {
		ListMap<Field> fields = new ArrayListMap<Field>();
		
		if (!this.getInputSteps().isEmpty()) {
			fields.addAll(this.getInputSteps().getFirst().getFields());
		}
		
		Field notInPrimaryListField = getNotInPrimaryListField();
		if ( notInPrimaryListField != null)
		{
			fields.add(notInPrimaryListField);
		}
		
		Field notInSecondaryListField = getNotInSecondaryListField();
		if ( notInSecondaryListField != null)
		{
			fields.add(notInSecondaryListField);
		}
		
		return fields;
	}
	
	// The primary and secondary properties offer the same candidate list.
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_PRIMARY_LIST_FIELD_ID.equals(propertyId)) {
			return getPossibleListFields();
		} else if (PROP_SECONDARY_LIST_FIELD_ID.equals(propertyId)) {
			return getPossibleListFields();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}	
	
	// The step is marked invalid before the check, so if the delimiter check throws, the flag
	// stays false. A delimiter of ";;" has length 2 and is rejected, while a single ";" passes and
	// the step is marked valid again.
	public void validate() throws InvalidNodeException {
		super.validate();
		
		this.setValid(false);
		
		if (this.listDelimiter.length() > 1) {
			throwInvalidPropertyValue(this.getProperties().getById(PROP_LIST_DELIMITER),
					CoreBundle.getString("ListComparison.MESSAGE_VALIDATE_ONLY_ONE_CHARACTER_COULD_BE_DEFINED"));
		}
		
		this.setValid(true);
	}
}
