/*
 * Defines a data-flow step that produces one result field from a child Value. The result is either
 * a new BasicField appended to the incoming fields or an existing field taken from the first input
 * step. The createNewField flag, set through its property, picks the mode and toggles which
 * editing properties are enabled. doGetFields, getFieldById and getResultField all branch on that
 * flag. getExistentField resolves the stored id against the first input step's fields and caches
 * the match only while the node is optimized, and validate checks that the Value's result type can
 * be assigned to the result field's type.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.ExpressionUtil;
import com.jalvelio.platform.core.node.lang.Value;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class calculate a new value for an existent field or to create a new field, based in
 * a calculation expression.
 * 
 */
@ClassId("FieldCreator")
@NodeSpecification(
	defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/FieldCalculator_16x16.png",
	children={
		@Child(classId="Score", editable=true),
		@Child(classId="Switch", editable=true),
		@Child(classId="CalculatedValue", editable=true),
		@Child(classId="ConstantValue", editable=true),
		@Child(classId="BasicField", editable=true)
	}
)
public class FieldCreator extends DataStep
{
	/**
		The <i>createNewField</i> flag.
	*/
	public static final String PROP_CREATE_NEW_FIELD = "createNewField";
	 /**The name property definition*/
    public static final String PROP_NEW_FIELD_NAME = "newFieldName";
    public static final String PROP_NEW_FIELD_TYPE = "newFieldType";
	public static final String PROP_EXISTENT_FIELD_ID = "existentFieldId";
	 /**The list of possible values for the data Type property*/
    private static final List<FieldType> possibleFieldTypes;
    static{
        // A fixed, read-only choice of six types, offered by getPossiblePropertyValues for the new
        // field type property.
        ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
        fieldTypes.add(FieldType.STRING);
        fieldTypes.add(FieldType.BOOLEAN);
        fieldTypes.add(FieldType.DATE_TIME);
		fieldTypes.add(FieldType.SMALLINT);
		fieldTypes.add(FieldType.BIGINT);
		fieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
    }
	/**
		The value for the <i>createNewField</i> attribute.
	*/
	private boolean createNewField;
	// Id of a field among the first input step's fields, used only when createNewField is false;
	// setExistentField stores an empty string here when given null.
	private String existentFieldId;
	/**
		The value used for calculation.
	*/
	@ChildNode(Value.class)
	@DefaultInstance(CalculatedValue.class)
	private Value value;
	/**
	 * The new field to be created.
	 */
	@ChildNode(BasicField.class)
	@NoDefaultInstance
	private BasicField newField;
	/** Cached value for the existent field.*/
	private Field cachedExistentField;
	
	@Override
	protected void initProperties()
	{
		super.initProperties();
		// newField is created before the properties below because their getters and setters read
		// and write its name and type directly.
		newField = new BasicField();
		Property prop = null;
	
		// Changing the flag also flips enablement. The existing-field selector is enabled only
		// when not creating, while the new-field name and type properties, plus newField's own
		// name and fieldType properties, are enabled only when creating. The null checks let this
		// run while some of those properties are not yet registered.
		prop = new Property(PROP_CREATE_NEW_FIELD, PropertyType.FLAG, Boolean.TRUE){
			@Override
			protected Object doGetValue() {
				return createNewField;
			}

			@Override
			protected void doSetValue(Object newValue) 
			{
				createNewField = (Boolean) newValue;
				Property prop = getProperties().getById(PROP_EXISTENT_FIELD_ID);
				if( prop != null ){prop.setEnabled(!createNewField);}
				prop = getProperties().getById(PROP_NEW_FIELD_NAME);
				if( prop != null ){prop.setEnabled(createNewField);}
				prop = getProperties().getById(PROP_NEW_FIELD_TYPE);
				if( prop != null ){prop.setEnabled(createNewField);}
				prop = newField.getProperties().getById("name");
				if( prop != null ){prop.setEnabled(createNewField);}
				prop = newField.getProperties().getById("fieldType");
				if( prop != null ){prop.setEnabled(createNewField);}
			}
		};
		prop.setName(CoreBundle.getString("FieldCreator.PROP_CREATE_NEW_FIELD"));
		getProperties().add(prop);
		
		// The new field's name and type are not stored on this step; these properties forward to
		// newField.
		prop = new Property(PROP_NEW_FIELD_NAME, PropertyType.TEXT, ""){

            @Override
            protected Object doGetValue() {
                return newField.getName();
            }

            @Override
            protected void doSetValue(Object newValue) 
            {
                newField.setName((String)newValue);
            }
        };
        prop.setName(CoreBundle.getString("FieldCreator.PROP_NEW_FIELD_NAME"));
		prop.setEnabled(createNewField);
        getProperties().add(prop);
        
		prop = new Property(PROP_NEW_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING){

            @Override
            protected Object doGetValue() {
                return newField.getFieldType();
            }

            @Override
            protected void doSetValue(Object newValue) 
            {
                newField.setFieldType((FieldType)newValue);
            }
        };
        prop.setName(CoreBundle.getString("FieldCreator.PROP_NEW_FIELD_TYPE"));
		prop.setEnabled(createNewField);
        getProperties().add(prop);
		
		// getIdentifiableValue resolves the stored id to the Field object through
		// getExistentField, so callers receive the field rather than the raw id string.
		prop = new Property(PROP_EXISTENT_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") 
		{
			@Override
			protected Object doGetValue() {
				return existentFieldId;
			}

			@Override
			protected void doSetValue(Object aValue) {
				existentFieldId = (String) aValue;
			}
			
			public Identifiable getIdentifiableValue()
			{
				return FieldCreator.this.getExistentField();
			}			
		};
		prop.setName(CoreBundle.getString("FieldCreator.PROP_EXISTENT_FIELD_ID"));
		// Starts disabled to match the default of creating a new field; the flag's setter enables
		// it when the flag is cleared.
		prop.setEnabled(false);
		getProperties().add(prop);				
	}
	
	@Override
	protected void initOptimized() 
	{
		super.initOptimized();
		// Drops the cached existing field so the next optimized lookup resolves it again against
		// the current input.
		this.cachedExistentField = null;
	}

	public Value getValue() 
	{
		return value;
	}

	public void setValue(Value aValue) 
	{
		// Routes the Value through the node's child list rather than assigning the value field
		// here.
		getChildren().add(aValue);
	}
	
	protected String getExistentFieldId() 
	{
		return existentFieldId;
	}

	protected void setExistentFieldId(String resultFieldId) 
	{
		// Goes through the property so that its setter runs, instead of writing the field
		// directly.
		getProperties().getById(PROP_EXISTENT_FIELD_ID).setValue(resultFieldId);
	}	
	
	public Field getExistentField()
	{
		// In optimized mode the first successful lookup is kept until initOptimized clears it;
		// otherwise every call searches the input step's fields again. A null result is not kept,
		// so a missing field is looked up again on each call.
		if( this.isOptimized() )
		{
			if( this.cachedExistentField == null ){this.cachedExistentField = doGetExistentField();}
			return this.cachedExistentField;
		}
		else
		{
			return doGetExistentField();
		}
	}
	
	private Field doGetExistentField()
	{
		// Only the first input step is consulted; a null first step yields null.
		DataStep previousStep = this.getInputSteps().getFirst();
		if( previousStep != null )
		{
			return previousStep.getFields().getById(this.existentFieldId);
		}		
		return null;
	}
	
	public void setExistentField(Field existentField)
	{
		if( existentField != null )
		{
			setExistentFieldId(existentField.getId());
		}		
		else
		{
			// Null clears the selection by storing an empty id.
			setExistentFieldId("");
		}
	}
	
	public ListMap<Field> getPossibleExistentFields()
	{
		DataStep previousStep = this.getInputSteps().getFirst();
		if( previousStep != null )
		{
			return previousStep.getFields();
		}		
		return ListMaps.emptyListMap();				
	}	
	
	@Override
	public List getPossiblePropertyValues(String propertyId) 
	{
		// Existing-field choices are the first input's fields, new-field type choices are the
		// fixed list, and every other property falls through to DataStep.
		if( PROP_EXISTENT_FIELD_ID.equals(propertyId) )
		{
			return getPossibleExistentFields();
		}
		else if(PROP_NEW_FIELD_TYPE.equals(propertyId)){
			return possibleFieldTypes;
		}
		else
		{
			return super.getPossiblePropertyValues(propertyId);
		}		
	}		
	
	protected ListMap<Field> doGetFields() 
	{
		// With input fields [A, B] and createNewField true, the result is a new list [A, B,
		// newField], leaving the input's list untouched. With the flag false, the input's own list
		// is returned as is. Without an input step the result is just newField or an empty map.
		if(!getInputSteps().isEmpty()){
			if(createNewField){
				//Add the new field to the previous step fields.
				ListMap<Field> fields = new ArrayListMap<Field>();
				fields.addAll(getInputSteps().getFirst().getFields());
				fields.add(newField);
				return fields;
			}else{
				//Otherwise just bypass it
				return getInputSteps().getFirst().getFields();	
			}
			
		}else{
			//If there's no input step then just add the new field
			if(createNewField){
				return ListMaps.singletonListMap(newField);
			}else{
				return ListMaps.emptyListMap();
			}
		}
	}
	
	public Field getFieldById(String fieldId) {
		if (!getInputSteps().isEmpty()) {
			// The new field is matched first, and only in create mode; every other id is resolved
			// by the first input step.
			if(createNewField && newField.getId().equals(fieldId)){
				return newField;
			}else{
				return getInputSteps().getFirst().getFieldById(fieldId);
			}
		}
		return null;
	}
	
	public Field getResultField(){
		// Returns the field that receives the value: newField in create mode, otherwise the
		// resolved existing field, which is null when the id matches no input field.
		if(this.isCreateNewField()){
			return newField;
		}else{
			return getExistentField();
		}
	}
	
	public boolean isCreateNewField() {
		return createNewField;
	}

	public void setCreateNewField(boolean createNewField) {
		// Setting through the property runs its setter, which also updates which properties are
		// enabled.
		getProperties().getById(PROP_CREATE_NEW_FIELD).setValue(createNewField);
	}
	
	@Override
	public void validate() throws InvalidNodeException
	{
		super.validate();
		// The node is marked invalid before checking so that a thrown exception leaves it invalid;
		// only a completed check sets it back to valid.
		setValid(false);
		//check if the result field can be assigned using the value expression.
		if(getValue().getResultType() != FieldType.UNDEFINED && !ExpressionUtil.isFieldTypeAssignableFrom(getResultField().getFieldType(), getValue().getResultType())){
			// The check is skipped when the value's result type is UNDEFINED. The message names
			// the property to correct, and only the create-new case passes PROP_NEW_FIELD_TYPE as
			// the property id to the exception.
			if(createNewField){
				throw new InvalidNodeException(this, 
						CoreBundle.getString("FieldCreator.MESSAGE_VALIDATE_INCOMPATIBLE_VALUE_TYPE", 
								getProperties().getById(PROP_NEW_FIELD_TYPE).getName(),
								newField.getFieldType(), getValue().getResultType()), PROP_NEW_FIELD_TYPE);
			}else{
				throw new InvalidNodeException(this, 
						CoreBundle.getString("FieldCreator.MESSAGE_VALIDATE_INCOMPATIBLE_EXISTENT_FIELD_TYPE", 
								getProperties().getById(PROP_EXISTENT_FIELD_ID).getName(),
								getExistentField().getFieldType(),getValue().getResultType()));
			}
		}
		setValid(true);
	}
	
	@Override
	protected void childNodeAdded(Node childNode) {
		//Update basic field enablement
		if(childNode instanceof BasicField){
			// A newly added BasicField child gets the same name and type enablement that the flag
			// setter applies, so it follows the current mode.
			Property prop = newField.getProperties().getById("name");
			if( prop != null ){prop.setEnabled(createNewField);}
			prop = newField.getProperties().getById("fieldType");
			if( prop != null ){prop.setEnabled(createNewField);}
		}
		super.childNodeAdded(childNode);
	}
}
