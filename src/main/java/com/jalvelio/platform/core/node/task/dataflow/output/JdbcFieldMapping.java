/*
 * Binds one input field, held by id, to a column name and a column type of the target table, as a
 * child node of JdbcDataOutput (its parent is cast to that type). The field is resolved through
 * FieldProviderUtil.getClosestFieldById. While the node is optimized, the result is cached until
 * the fieldId property changes. Besides the three editable properties, it exposes a read-only name
 * property for display.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@ClassId("JdbcFieldMapping")
@NodeSpecification
public class JdbcFieldMapping extends AbstractNode implements Node {

	public static final String PROP_FIELD_ID = "fieldId";
	
	public static final String PROP_TABLE_FIELD_NAME = "fieldTableName";

	public static final String PROP_TABLE_FIELD_TYPE = "fieldTableType";
	
	/**
	 * Every FieldType constant in declaration order, wrapped as unmodifiable so the shared list
	 * handed out by getPossiblePropertyValues cannot be changed by callers.
	 */
	private static final List<FieldType> possibleFieldTypes;
	
	private String name;
	
	private String fieldId;

	private String tableFieldName;
	
	private FieldType tableFieldType;

	private Field cachedField;
	
	static {
		ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
		fieldTypes.addAll(Arrays.asList(FieldType.values()));
		possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
	}

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return fieldId;
			}

			@Override
			protected void doSetValue(final Object newValue) {
				fieldId = (String) newValue;
				// Dropping the cached field makes the next optimized getField resolve the new id.
				cachedField = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getField();
			}

		};
		prop.setName(CoreBundle.getString("JdbcFieldMapping.PROP_FIELD_ID")); //$NON-NLS-1$
		getProperties().add(prop);

		prop = new Property(PROP_TABLE_FIELD_NAME, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return tableFieldName;
			}
			
			@Override
			protected void doSetValue(final Object newValue) {
				tableFieldName = (String) newValue;
			}
			
		};
		prop.setName(CoreBundle.getString("JdbcFieldMapping.PROP_TABLE_FIELD_NAME"));
		getProperties().add(prop);

		// Column type property, declared with STRING as its default; its choices are the full
		// FieldType list.
		prop = new Property(PROP_TABLE_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {
			
			@Override
			protected Object doGetValue() {
				return tableFieldType;
			}
			
			@Override
			protected void doSetValue(final Object newValue) {
				tableFieldType = (FieldType) newValue;
			}
			
		};
		prop.setName(CoreBundle.getString("JdbcFieldMapping.PROP_TABLE_FIELD_TYPE"));
		getProperties().add(prop);

		// Propriedade name apenas de apresentação, somente leitura.
		prop = new Property("name", PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return getName();
			}

			@Override
			protected void doSetValue(final Object newValue) {
			}

		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("JdbcFieldMapping.PROP_NAME")); //$NON-NLS-1$
		getProperties().add(prop);

	}
	
	public Field getField() {
		// When optimized, the first resolution is reused until the fieldId property is set again;
		// otherwise each call searches again.
		if (isOptimized()) {
			if (cachedField == null) {
				cachedField = doGetPrimaryField();
			}
			
			return cachedField;
		} else {
			return doGetPrimaryField();
		}
	}
	
	private Field doGetPrimaryField() {
		return FieldProviderUtil.getClosestFieldById(this, fieldId);
	}
	
	public ListMap<Field> getPossibleFieldValues() {
		// Offers the parent output's candidates, that is, the fields of its first input step, or
		// an empty list when it has none.
		return getJdbcDataOutput().getPossibleFieldsForMapping();
	}
	
	public JdbcDataOutput getJdbcDataOutput() {
		return (JdbcDataOutput) getParent();
	}

	public void setFieldId(String fieldId) {
		// Writes the field directly; only the fieldId property setter, or setField, clears
		// cachedField.
		this.fieldId = fieldId;
	}
	
	public void setTableFieldName(String fieldTableName) {
		this.tableFieldName = fieldTableName;
	}

	public String getTableFieldName() {
		return tableFieldName;
	}

	public void setField(final Field field) {
		// A null field is stored as an empty-string id; in both branches the change goes through
		// the property, which clears the cache.
		if (field != null) {
			getProperties().getById(PROP_FIELD_ID).setValue(field.getId());
		}
		else {
			getProperties().getById(PROP_FIELD_ID).setValue("");
		}
	}
	
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		// Field id choices come from FieldProviderUtil.getClosestFields for this node; column type
		// choices are the shared possibleFieldTypes list.
		if (propertyId.equals(PROP_FIELD_ID)) {
			return FieldProviderUtil.getClosestFields(this);
		}
		else if (propertyId.equals(PROP_TABLE_FIELD_TYPE)) {
			return possibleFieldTypes;
		}
		else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	public FieldType getTableFieldType() {
		return tableFieldType;
	}

	public void setTableFieldType(FieldType tableFieldType) {
		// Sets the field directly, bypassing the column type property.
		this.tableFieldType = tableFieldType;
	}

}
