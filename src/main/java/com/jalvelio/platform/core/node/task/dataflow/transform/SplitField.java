/*
 * A BasicField that limits its selectable types to five: STRING, BOOLEAN, SMALLINT, BIGINT and
 * NUMBER.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassId("SplitField")
@NodeSpecification
public class SplitField extends BasicField {

	/**
	 * This list is built once in the static block and wrapped as unmodifiable. Every instance
	 * returns the same list, and callers cannot change it.
	 */
	private static final List<FieldType> possibleFieldTypes;
	
	static {
		ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
		fieldTypes.add(FieldType.STRING);
		fieldTypes.add(FieldType.BOOLEAN);
		fieldTypes.add(FieldType.SMALLINT);
		fieldTypes.add(FieldType.BIGINT);
		fieldTypes.add(FieldType.NUMBER);
		possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
	}
	
	public List<FieldType> getPossibleFieldTypes() {
		return possibleFieldTypes;
	}
	
}
