/*
 * Defines a data-flow step that outputs the first input step's fields followed by its CreatedField
 * children, or only the children when there is no input. Lookups by id check the created fields
 * before the input, and validate rejects two created fields that share a name.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to create multiple fields.
 */
@ClassId("FieldsCreator")
@NodeSpecification(
	defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/FieldsCreator_16x16.png",
	children={
		@Child(classId="CreatedField", editable=true)
	}
)
@Deprecated
public class FieldsCreator extends DataStep
{
	@ChildNode(CreatedField.class)
	private ListMap<CreatedField> createdFields;
	
	@Override
	protected ListMap<Field> doGetFields() 
	{
		if( !getInputSteps().isEmpty() )
		{
			// A new list is built so the input step's own field list is not changed.
			ListMap<Field> fields = new ArrayListMap<Field>(getInputSteps().getFirst().getFields());
			fields.addAll(createdFields);
			return fields;
		}
		else
		{
			ListMap<Field> fields = new ArrayListMap<Field>(createdFields);
			return fields;
		}
	}

	public Field getFieldById(String fieldId) 
	{
		// Created fields shadow an input field with the same id; without an input step, an
		// unmatched id yields null.
		Field field = createdFields.getById(fieldId);
		if( field != null )
		{
			return field;
		}
		else if( !getInputSteps().isEmpty() )
			field = getInputSteps().getFirst().getFieldById(fieldId);
		return field;
	}
	
	public ListMap<CreatedField> getCreatedFields()
	{
		return createdFields;
	}
	
	public void validate() throws InvalidNodeException
	{
		super.validate();
		setValid(false);
		// The exception is raised on the later field of the first repeated name, and the node
		// stays invalid.
		Set<String> fieldNames = new HashSet<String>();
		for(CreatedField createdField : this.createdFields){
			if(fieldNames.contains(createdField.getName())){
				throw new InvalidNodeException(createdField, CoreBundle.getString("FieldsCreator.MESSAGE_VALIDATE_TWO_FIELDS_WITH_SAME_NAME"));
			}else{
				fieldNames.add(createdField.getName());
			}
		}
		setValid(true);
	}		
}
