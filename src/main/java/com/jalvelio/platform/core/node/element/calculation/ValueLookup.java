/*
 * Computes a lookup whose output is a set of identical child fields, one per requested value, each
 * modelled on the source field of the first LookupSource child. The rule and count properties are
 * inserted ahead of the inherited display format property. The children are rebuilt from the
 * current sources and count on each call, or cached while the node is optimized and cleared in
 * initOptimized. validate checks that time-ordered rules use event entities, that object-typed
 * sources all link to the same element, and that the display format suits the child field type.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Looks up one or more values in the source entities, chosen by a rule.
 */
@ClassId("ValueLookup")
@NodeSpecification(
		defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif",
		children = {@Child(classId = "LookupSource", editable = true)}
	)
public final class ValueLookup extends Lookup {
	// Every rule constant, shared as the fixed choice list for the rule property.
	private static final List<ValueLookupRule> possibleRules = Collections.unmodifiableList(Arrays.asList(ValueLookupRule.values()));
	
	/** The number of values to be returned. */
	public static final String PROP_VALUES_COUNT = "valuesCount";
	/** The rule used to pick the looked-up values. */
	public static final String PROP_RULE = "rule";

	/** The number of values to be returned. */
	private int valuesCount;

	/** The rule used to pick the looked-up values. */
	private ValueLookupRule rule;
	
	// Children built by doGetChildFields, held only while optimized; initOptimized clears it so a
	// changed count or source is picked up.
	private ListMap<ElementField> cachedChildren;

	@Override
	protected void initProperties() {
		super.initProperties();
		// Both new properties are inserted at the position of the inherited displayFormat
		// property, so they are listed before it.
		int addIndex = getProperties().indexOf(getProperties().getById("displayFormat"));
		Property prop = null;
		/** The lookup rule. Defaults to MOST_COMMON. */
		prop = new Property(PROP_RULE,
				PropertyType.ENUMERATION, ValueLookupRule.MOST_COMMON) {
			@Override
			protected Object doGetValue() {
				return rule;
			}
			@Override
			protected void doSetValue(Object newValue) {
				rule = (ValueLookupRule) newValue;
			}
		};
		prop.setName(CoreBundle.getString("ValueLookup.PROP_RULE"));
		getProperties().add(addIndex, prop);
		// Moving the index on places the count after the rule and still before displayFormat.
		addIndex++;
		
		prop = new Property(PROP_VALUES_COUNT,
				PropertyType.NUMBER, 1) {
			@Override
			protected Object doGetValue() {
				return valuesCount;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// The value is parsed and checked against the range 1 to 20 before it is stored,
				// so values outside that range are not assigned here.
				int intValue = PropertyValueUtil.parseIntValue(this, newValue);
				PropertyValueUtil.validateIntValue(this, intValue, 1, 20);
				valuesCount = intValue;
			}
		};
		prop.setName(CoreBundle
				.getString("ValueLookup.PROP_VALUES_COUNT"));
		getProperties().add(addIndex, prop);
	}
	
	@Override
	protected void initOptimized() {
		super.initOptimized();
		cachedChildren = null;
	}

	public int getValuesCount() {
		return valuesCount;
	}

	public ValueLookupRule getRule() {
		return rule;
	}
	
	// The lookup field holds no data of its own: its type is undefined, its size is 0 and it is
	// not a leaf, so the values live in its child fields.
	@Override
	public FieldType getFieldType() {
		return FieldType.UNDEFINED;
	}
	
	@Override
	public int getFieldSize() {
		return 0;
	}
	
	@Override
	public boolean isLeafField() {
		return false;
	}
	
	/** Returns the field(s) used as children of the calculation field. */
	@Override
	public ListMap<ElementField> getChildFields() {
		if (isOptimized()) {
			if (cachedChildren == null) {
				cachedChildren = ListMaps.unmodifiableListMap(doGetChildFields());
			}
			return cachedChildren;
		} else {
			return ListMaps.unmodifiableListMap(doGetChildFields());
		}
	}
	
	// Only the first source's field shapes the children; other sources are not consulted. For
	// example, id "rate", persistence name "RATE" and a count of 3 give ids rate.1 to rate.3,
	// names ending " 1" to " 3", and persistence names RATE_1 to RATE_3. With a count of 1 the
	// name stays the lookup's own name, but the id still ends ".1". With no sources or no source
	// field, the list is empty.
	private ListMap<ElementField> doGetChildFields() {
		ListMap<ElementField> childFields = new ArrayListMap<ElementField>();
		if (getSources().size() > 0) {
			LookupSource firstSource = getSources().getFirst();
			ElementField sourceField = firstSource.getSourceField();
			if (sourceField != null) {
				// Set when the source field is a link attribute pointing back to the element that
				// owns this lookup; the flag is passed to every child.
				boolean ignoreChildFields = false;
				if (sourceField instanceof LinkAttribute) {
					LinkAttribute linkAttribute = (LinkAttribute)sourceField;
					if (getOwnerElement().equals(linkAttribute.getLinkedElement())) {
						ignoreChildFields = true;
					}
				}
				for (int i = 0; i < getValuesCount(); i++)  {
					ValueLookupField newChildField = new ValueLookupField(this, sourceField, ignoreChildFields);
					newChildField.setId(getId() + "." + (i + 1));
					if (getValuesCount() > 1) {
						newChildField.setName(getName() + " " + (i + 1));
					} else {
						newChildField.setName(getName());
					}
					newChildField.setPersistenceName(getPersistenceName() + "_" + (i + 1));
					childFields.add(newChildField);
				}
			}
		}
		return childFields;
	}

	public void setValuesCount(int valuesCount) {
		getProperties().getById(PROP_VALUES_COUNT).setValue(valuesCount);
	}

	public void setEstimateOperation(ValueLookupRule estimateOperation) {
		getProperties().getById(PROP_RULE).setValue(estimateOperation);
	}

	// Each source of a value lookup must name a source field; LookupSource asks these to enable
	// and require its source field property.
	@Override
	public boolean isLookupSourceFieldEnabled() {
		return true;
	}
	
	@Override
	public boolean isLookupSourceFieldRequired() {
		return true;
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals(PROP_RULE)) {
			return possibleRules;
		}
		return super.getPossiblePropertyValues(propertyId);
	}
	
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		
		// The node is marked invalid first, so any exception below leaves it invalid; it is marked
		// valid only after every check passes.
		setValid(false);
		
		if (getRule() == ValueLookupRule.MOST_RECENT
				|| getRule() == ValueLookupRule.UNIQUE_MOST_RECENT
				|| getRule() == ValueLookupRule.LEAST_RECENT
				|| getRule() == ValueLookupRule.UNIQUE_LEAST_RECENT) {
			// Time-ordered rules need event entities as sources.
			for (LookupSource source : getSources()) {
				if (!source.getSourceEntity().isEvent()) {
					throw new InvalidNodeException(this,
							CoreBundle.getString("ValueLookup.MESSAGE_VALIDATE_PROPERTY_FLAG_MANDATORY_FOR_ENTITY_DATA_SOURCE",
									source.getSourceEntity().getName(),
									source.getSourceEntity().getProperties().getById("event").getName(),
									getProperties().getById(ValueLookup.PROP_RULE).getName(),
									rule.toString()));
				}
			}
		}

		// The first source decides whether the object checks run. When its field is OBJECT-typed,
		// every source must be a link field with a linked element, and each linked element must
		// equal the first source's.
		LookupSource firstSource = getSources().getFirst();
		Field firstSourceField = firstSource.getSourceField();
		if (firstSourceField.getFieldType() == FieldType.OBJECT) {
			validateObjectLookupSource(firstSource);
			// The first source was already checked above, so the cast to LinkField here cannot
			// fail.
			Element element1 = ((LinkField)firstSourceField).getLinkedElement();
			for (int i = 1; i < getSources().size(); i++) {
				LookupSource source = getSources().get(i);
				Element sourceElement = validateObjectLookupSource(source);
				if (!sourceElement.equals(element1)) {
					throw new InvalidNodeException(source,
							CoreBundle.getString("ValueLookup.MESSAGE_VALIDATE_FIELDS_DATA_SOURCE_HAVE_DIFERENT_TYPES"));
				}
			}
		}
		
		// The display format is validated against the type of the first source's field.
		FieldType childFieldType = getChildFieldType();
		FieldUtil.validataDisplayFormat(this, getProperties().getById("displayFormat"), childFieldType);
		
		setValid(true);
	}
	
	// Returns the element the source's field links to, after requiring that the field is a
	// LinkField and that its linked element is not null.
	private Element validateObjectLookupSource(LookupSource source) throws InvalidNodeException {
		Field sourceField = source.getSourceField();
		if (!(sourceField instanceof LinkField)) {
			throw new InvalidNodeException(source,
					CoreBundle.getString("ValueLookup.MESSAGE_VALIDATE_PROPERTY_FIELD_NOT_A_LINK_FIELD",
							source.getProperties().getById(LookupSource.PROP_SOURCE_FIELD_ID)));
		}
		Element element = ((LinkField)sourceField).getLinkedElement();
		if (element == null) {
			throw new InvalidNodeException(source,
					CoreBundle.getString("ValueLookup.MESSAGE_VALIDATE_OBJECT_PROPERTY_MISSING_LINK_ENTITY",
							source.getProperties().getById(LookupSource.PROP_SOURCE_FIELD_ID)));
		}
		return element;
	}
	
	@Override
	public ListMap<ElementField> getRequiredFieldsForSource(LookupSource source) {
		ListMap<ElementField> neededFields = super.getRequiredFieldsForSource(source);
		// These are the same four time-ordered rules checked in validate; for them, the source
		// entity's date field is also required.
		if (rule == ValueLookupRule.MOST_RECENT || rule == ValueLookupRule.UNIQUE_MOST_RECENT
				|| rule == ValueLookupRule.LEAST_RECENT || rule == ValueLookupRule.UNIQUE_LEAST_RECENT) {
			neededFields.add(source.getSourceEntity().getDateField());
		}
		return neededFields;
	}

	@Override
	public LookupSource getNewSource() {
		return new LookupSource();
	}

	@Override
	ListMap<ElementField> getPossibleSourceFieldsForSource(LookupSource source) {
		Entity sourceEntity = source.getSourceEntity();
		LinkField linkField = source.getLinkField();
		if (sourceEntity == null || linkField == null) {
			return ListMaps.emptyListMap();
		}
		ListMap<ElementField> fields = FieldUtil.getFieldsExcludingFieldAndDescendents(
				sourceEntity.getFields(Element.FieldScope.ALL), linkField);
		return ListMaps.unmodifiableListMap(fields);
	}

	/** Returns the fieldType of the child field. */
	private FieldType getChildFieldType() {
		// Stays UNDEFINED when there is no first source or it has no source field.
		FieldType fieldType = FieldType.UNDEFINED;
		LookupSource firstSource = getSources().getFirst();
		if (firstSource != null) {
			ElementField sourceField = firstSource.getSourceField();
			if (sourceField != null) {
				fieldType = sourceField.getFieldType();
			}
		}
		return fieldType;
	}
	
	@Override
	public String getDescription() {
		FieldType fieldType = getChildFieldType();
		return getSpec().getName() + " - " + getRule() + " (" + fieldType + ")";
	}
	
	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Maps legacy estimateOperation values onto rules: NEWEST to UNIQUE_MOST_RECENT, OLDEST to
		// UNIQUE_LEAST_RECENT, and MOST_COMMON unchanged. The field is set directly, bypassing the
		// property. Unknown values and other property ids go to the superclass.
		if (propertyId.equals("estimateOperation")) {
			if (propertyValue.equals("EstimateOperation.NEWEST")) {
				rule = ValueLookupRule.UNIQUE_MOST_RECENT;
			} else if (propertyValue.equals("EstimateOperation.OLDEST")) {
				rule = ValueLookupRule.UNIQUE_LEAST_RECENT;
			} else if (propertyValue.equals("EstimateOperation.MOST_COMMON")) {
				rule = ValueLookupRule.MOST_COMMON;
			} else {
				super.upgradeProperty(propertyId, propertyValue);
			}
		} else {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
}
