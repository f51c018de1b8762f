/*
 * Declares a function node with one DATE_TIME input, labeled from the resource bundle, and a
 * SMALLINT result.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Extracts the month of a date.
 */
@ClassId("MonthFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png", tags="singleInput")
public class MonthFunction extends Function {

	@Override
	public void initInputs() {
		super.initInputs();
		getInputs().add(new Input(CoreBundle.getString("MonthFunction.INPUT"), FieldType.DATE_TIME));
	}
	
	@Override
	public FieldType getResultType() {
		return FieldType.SMALLINT;
	}

	/**
	 * Left empty, so this function adds no required fields of its own.
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
		
	}
	
}
