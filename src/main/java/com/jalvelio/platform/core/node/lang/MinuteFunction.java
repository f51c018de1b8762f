/*
 * Declares a function node with one DATE_TIME input and a SMALLINT result.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("MinuteFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png", tags="singleInput")
public class MinuteFunction extends Function {

	@Override
	public void initInputs() {
		super.initInputs();
		// The input label is a literal here rather than a bundle string.
		getInputs().add(new Input("Data", FieldType.DATE_TIME));
	}
	
	@Override
	public FieldType getResultType() {
		return FieldType.SMALLINT;
	}

	/**
	 * Adds no required fields.
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
		
	}
	
}
