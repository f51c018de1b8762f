/*
 * Defines a data-flow step that outputs the first input step's fields followed by its SplitField
 * children, configured with a string field to split and a delimiter. The field to split is stored
 * as an id and resolved against the first input step, with caching only in optimized mode.
 * Changing the id or re-entering optimized mode clears that cache. Only STRING fields are offered
 * as candidates, and validate requires a delimiter of at most one character plus at least two
 * uniquely named split fields.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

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

import java.util.HashSet;
import java.util.List;

/**
 * This class is used to split strings into other fields.
 * 
 */
@ClassId("FieldSplitter")
@NodeSpecification(
	defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/FieldSplitter_16x16.png",
	children={
		@Child(classId="SplitField", editable=false)
	}
)
public class FieldSplitter extends DataStep
{
	public static final String PROP_FIELD_TO_SPLIT_ID = "fieldToSplitId";
	public static final String PROP_FIELD_DELIMITER = "fieldDelimiter";
	
	private String fieldToSplitId;
	private String fieldDelimiter;	
	@ChildNode(SplitField.class)
	private ListMap<SplitField> splitFields;
	
	private Field cachedFieldToSplit;
	
	@Override
	protected void initProperties()
	{
		super.initProperties();
		Property prop = null;	
		
		prop = new Property(PROP_FIELD_TO_SPLIT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") 
		{
			@Override
			protected Object doGetValue() {
				return fieldToSplitId;
			}

			@Override
			protected void doSetValue(Object aValue) {
				fieldToSplitId = (String) aValue;
				// Clearing the cache keeps an optimized lookup from returning the previously
				// selected field.
				FieldSplitter.this.cachedFieldToSplit = null;
			}
			
			public Identifiable getIdentifiableValue()
			{
				return FieldSplitter.this.getFieldToSplit();
			}			
		};
		prop.setName(CoreBundle.getString("FieldSplitter.PROP_FIELD_TO_SPLIT_ID"));
		getProperties().add(prop);			
		
		// The default delimiter is a semicolon.
		prop = new Property(PROP_FIELD_DELIMITER, PropertyType.TEXT, ";"){

                 @Override
            protected Object doGetValue() {
                return fieldDelimiter;
            }

            @Override
            protected void doSetValue(Object newValue) 
            {
                fieldDelimiter = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FieldSplitter.PROP_FIELD_DELIMITER"));
        getProperties().add(prop);		
	}
	
	protected void initOptimized()
	{
		// Resets the cached field so it is resolved again once optimization is set up.
		this.cachedFieldToSplit = null;
		super.initOptimized();
	}
	
	private String getFieldToSplitId()
	{
		return fieldToSplitId;
	}
	
	private void setFieldToSplitId(String fieldToSplitId) 
	{
		getProperties().getById(PROP_FIELD_TO_SPLIT_ID).setValue(fieldToSplitId);
	}	
	
	public void setFieldToSplit(Field fieldToSplit)
	{
		if( fieldToSplit != null )
		{
        	setFieldToSplitId(fieldToSplit.getId());
		}		
		else
		{
			setFieldToSplitId("");
		}
	}	

	public Field getFieldToSplit()
	{
		if( this.isOptimized() )
		{
			// Only a non-null result is kept; a null is looked up again on the next call.
			if( this.cachedFieldToSplit == null ){this.cachedFieldToSplit = doGetFieldToSplit();}
			return this.cachedFieldToSplit;
		}
		else
		{
			return doGetFieldToSplit();
		}
	}
	
	private Field doGetFieldToSplit()
	{
		if( !getInputSteps().isEmpty() )
		{
			return getInputSteps().getFirst().getFieldById(this.fieldToSplitId);
		}
		return null;
	}
	
	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	public void setFieldDelimiter(String fieldDelimiter) 
	{
		getProperties().getById(PROP_FIELD_DELIMITER).setValue(fieldDelimiter);
	}
	
	public Field getFieldById(String fieldId) 
	{
		if( !getInputSteps().isEmpty() )
		{
			// Input fields take precedence: a split field sharing an id with an input field is
			// reached only when the input step has no field with that id.
			Field field = getInputSteps().getFirst().getFieldById(fieldId);
			if( field != null )
			{
				return field;
			}
			else
			{
				return splitFields.getById(fieldId);
			}
		}
		else
		{
			return splitFields.getById(fieldId);
		}
	}	
	
	protected ListMap<Field> doGetFields() 
	{
		if( !getInputSteps().isEmpty() )
		{
			// A new list is built so the input step's fields are not modified; for input [A, B]
			// and split fields [S1, S2] the result is [A, B, S1, S2].
			ListMap<Field> fields = new ArrayListMap<Field>(getInputSteps().getFirst().getFields());
			fields.addAll(splitFields);
			return fields;
		}
		else
		{
			ListMap<Field> fields = new ArrayListMap<Field>(splitFields);
			return fields;
		}
	}
	
	public ListMap<SplitField> getSplitFields()
	{
		return splitFields;
	}	
	
	@Override
	public List getPossiblePropertyValues(String propertyId) 
	{
		if( PROP_FIELD_TO_SPLIT_ID.equals(propertyId) )
		{
			if( !getInputSteps().isEmpty() )
			{
				// Only STRING fields of the first input step are offered as split candidates.
				return FieldUtil.getFieldsForTypes(this.getInputSteps().getFirst().getFields(), FieldType.STRING);
			}
			else
			{
				return ListMaps.EMPTY_LIST_MAP;
			}			
		}	
		else		
		{
			return super.getPossiblePropertyValues(propertyId);
		}		
	}
	
	public void validate() throws InvalidNodeException
	{
		super.validate();
		setValid(false);
		
		//validate field delimeter
		if(fieldDelimiter.length() > 1){
			throwInvalidPropertyValue(getProperties().getById(PROP_FIELD_DELIMITER), CoreBundle.getString("FieldSplitter.MESSAGE_VALIDATE_ONLY_ONE_CHARACTER_COULD_BE_DEFINED"));
		}
		
		//validate fields to create
		if(splitFields.size() < 2){
			throw new InvalidNodeException(this, "Pelo menos dois novos campos devem ser definidos.");
		}else{
			HashSet<String> nameSet = new HashSet<String>();
			// Names are checked in order, and the later duplicate is reported. For names a, b, a,
			// the exception is raised on the third field with name 'a'.
			for(SplitField sField : splitFields){
				if(nameSet.contains(sField.getName())){
					throw new InvalidNodeException(sField, "Dois novos campos n\u00e3o podem ter o mesmo nome: '"+sField.getName()+"'.");
				}
				nameSet.add(sField.getName());
			}
		}
		
		setValid(true);
	}
}
