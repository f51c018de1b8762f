/*
 * InputDefinition nodes bind one input of the function in their parent FunctionDefinition to a
 * field, storing only that field's id. Each one finds its input by position: its own index among
 * the parent's input definitions selects the input at the same index in the function's input list.
 * The display name, the resolved field and the selectable fields all come from that matched input.
 * Each falls back (an invalid-name text, null or an empty list) when the parent is not a
 * FunctionDefinition, has no function, or the index is out of range. While the node is optimized,
 * the resolved field is cached until initOptimized clears it.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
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
 * Defines the field to be passed to a function input.
 */
@ClassId("InputDefinition")
@NodeSpecification
public class InputDefinition extends AbstractNode implements Node {

	public static final String PROP_FIELD_ID = "fieldId";

	private String fieldId;
	private Field cachedField; // Cache, for performance purposes.
	
	public InputDefinition() {
		
	}
	
	public InputDefinition(Field field) {
		setField(field);
	}
	
	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;
		
		// The name property is read-only and disabled, always reflects getName(), and ignores
		// writes.
		prop = new Property("name", PropertyType.TEXT) {
			@Override
			protected Object doGetValue() {
				return InputDefinition.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
				// DO NOTHING
			}
			
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("InputDefinition.PROP_NAME"));		
		getProperties().add(prop);

		// Only the id string is stored, with "" as the default; getIdentifiableValue resolves it
		// to the live Field through getField().
		prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return fieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				fieldId = (String)newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return InputDefinition.this.getField();
			}
			
		};
		prop.setName(CoreBundle.getString("InputDefinition.PROP_FIELD_ID"));		
		getProperties().add(prop);

	}
	
	@Override
	protected void initOptimized() {
		// Dropping the cached field makes the next getField() call resolve it again after
		// re-optimization.
		cachedField = null;
		super.initOptimized();
	}
	
	private FunctionDefinition getFunctionDefinition() {
		if (getParent() instanceof FunctionDefinition) {
			return (FunctionDefinition)getParent();
		} else {
			return null;
		}
	}

	private Input getFunctionInput() {

		FunctionDefinition functionDefinition = getFunctionDefinition();
		
		if (functionDefinition != null) {
			Function function = functionDefinition.getFunction();

			if (function != null) {
				// For example, the second InputDefinition (index 1) maps to
				// function.getInputs().get(1); the bounds check returns null when there are more
				// definitions than inputs.
				int index = functionDefinition.getInputDefinitions().indexOf(this);

				if (index >= 0 && index < function.getInputs().size()) {
					return function.getInputs().get(index);
				}					
			}

		}

		return null;

	}

	@Override
	public String getName() {
		
		Input input = getFunctionInput();
		
		if (input != null) {
			return input.getName();
		} else {
			return CoreBundle.getString("InputDefinition.INVALID_NAME");
		}

	}
	
	private void setFieldId(String fieldId) {
		// Writes go through the property, whose doSetValue assigns fieldId.
		getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
	}

	public Field getField() {
		// Only optimized nodes cache the result; otherwise every call looks the field up again.
		if (isOptimized()) {
			if (cachedField == null) {
				cachedField = doGetField();
			}
			return cachedField;
		} else {
			return doGetField();
		}
	}
	
	
	private Field doGetField() {
		Input input = getFunctionInput();
		
		if (input != null) {
			// The input is only checked for existence here; the field is found by id among the
			// fields closest to this node.
			return FieldProviderUtil.getClosestFieldById(this, fieldId);			
		} else {
			// If this input does not exist anymore, no field is returned.
			return null;			
		}
		
	}

	public void setField(Field field) {
		if (field != null) {
			setFieldId(field.getId());			
		} else {
			// A null field is stored as the empty id.
			setFieldId("");
		}
	}

	
	public ListMap<Field> getPossibleFields() throws IllegalStateException {

		Input input = getFunctionInput();
		
		if (input != null) {

			ListMap<Field> allFields  = FieldProviderUtil.getClosestFields(this);
			ListMap<Field> possiblefields = new ArrayListMap<Field>();
			
			// Only fields whose type is among the matched input's valid types are offered.
			for (Field field : allFields) {				
				if (input.getValidTypes().contains(field.getFieldType())) {
					possiblefields.add(field);										
				}
			}

			return possiblefields;
			
		} else {
			return ListMaps.emptyListMap();
		}
		
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// The choices for the fieldId property are the type-compatible fields from
		// getPossibleFields().
		if (PROP_FIELD_ID.equals(propertyId)) { 
			return getPossibleFields();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid first, so a thrown parent-type error leaves it invalid.
		setValid(false);

		if (!(getParent() instanceof FunctionDefinition)) {
			throw new InvalidNodeException(this, CoreBundle.getString("InputDefinition.MESSAGE_VALIDATE_PARENT_NODE_TYPE_MUST_BE_INPUTDEFINITION"));
		}
		
		setValid(true);

	}

}
