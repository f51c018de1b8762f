/*
 * Describes one sort key: a field referenced by id and resolved to the closest matching field
 * through FieldProviderUtil, plus a SortOrder that defaults to ASCENDING. The node's name is the
 * referenced field's name and is shown through a read-only property. The parent node is cast to
 * DataSort. While the node is optimized, the resolved field is cached until initOptimized clears
 * it.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.SortOrder;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@ClassId("SortItem")
@NodeSpecification
public class SortItem extends AbstractNode {

	// :: Constants

	public static final String PROP_FIELD_ID = "fieldId";
	public static final String PROP_SORT_ORDER = "sortOrder";

	// :: Class variables

	private static final List<SortOrder> possibleSortOrders = 
			Collections.unmodifiableList(Arrays.asList(SortOrder.values()));

	// :: Instance variables

	private String fieldId;
	private SortOrder sortOrder;

	private Field cachedField;

	// :: Initialization methods

	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// This property only mirrors getName. It is read-only and disabled, and doSetValue ignores
		// any value written to it.
		prop = new Property("name", PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return SortItem.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
			}

		};

		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("SortItem.PROP_NAME"));
		getProperties().add(prop);

		prop = new Property(SortItem.PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return fieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				fieldId = (String) newValue;
			}
			
			public Identifiable getIdentifiableValue() {
				return getField();
			}
		};

		prop.setName(CoreBundle.getString("SortItem.PROP_FIELD_ID"));
		getProperties().add(prop);

		// New sort items default to ascending order.
		prop = new Property(SortItem.PROP_SORT_ORDER, PropertyType.ENUMERATION, SortOrder.ASCENDING) {

			@Override
			protected Object doGetValue() {
				return sortOrder;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sortOrder = (SortOrder) newValue;
			}

		};

		prop.setName(CoreBundle.getString("SortItem.PROP_SORT_ORDER"));
		getProperties().add(prop);
	}

	// :: Node overriden methods

	protected void initOptimized() {
		// The cache is cleared before the super call so the field is resolved again against the
		// current surroundings.
		this.cachedField = null;
		super.initOptimized();
	}

	// :: Overriding Node methods

	/**
	 * Returns the node name.
	 */
	@Override
	public String getName() {
		// When the id does not resolve, for example the "" id left by setField(null), a localized
		// placeholder name is returned instead of null.
		Field field = getField();
		if (field != null) {
			return field.getName();
		} else {
			return CoreBundle.getString("SortItem.INVALID_NAME");
		}
	}

	// :: Properties related methods

	protected String getFieldId() {
		return fieldId;
	}

	protected void setFieldId(String fieldId) {
		getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
	}

	/**
	 * The cast throws ClassCastException if the parent is not a DataSort.
	 */
	public DataSort getDataSorter() {
		return (DataSort) getParent();
	}

	public Field getField() {
		// Only a non-null lookup result is cached, so an unresolved id is looked up again on each
		// call.
		if (isOptimized()) {
			if (this.cachedField == null) {
				this.cachedField = doGetField();
			}

			return this.cachedField;

		} else {
			return doGetField();
		}
	}

	private Field doGetField() {
		return FieldProviderUtil.getClosestFieldById(this, this.fieldId);
	}

	/**
	 * A null field stores the id "", which makes getName fall back to the placeholder name.
	 */
	public void setField(Field field) {
		if (field != null) {
			setFieldId(field.getId());
		} else {
			setFieldId("");
		}
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		getProperties().getById(PROP_SORT_ORDER).setValue(sortOrder);
	}

	public ListMap<Field> getPossibleFields() {
		return FieldProviderUtil.getClosestFields(this);
	}

	/**
	 * The field choices come from the same closest-field search used to resolve the id. The order
	 * choices are the shared constant list.
	 */
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		if (PROP_FIELD_ID.equals(propertyId)) {
			return getPossibleFields();
		} else if (PROP_SORT_ORDER.equals(propertyId)) {
			return SortItem.possibleSortOrders;
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

}
