/*
 * Declares a function node with a single string input and a BIGINT result. Its input is appended
 * after whatever super.initInputs() adds.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Returns the number of characters in a text.
 */
@ClassId("LengthFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png", tags="singleInput")
public class LengthFunction extends Function {

	@Override
	public void initInputs() {
		super.initInputs();
		getInputs().add(new Input(CoreBundle.getString("LengthFunction.INPUT_TEXT"), FieldType.STRING));
	}
	
	@Override
	public FieldType getResultType() {
		return FieldType.BIGINT;
	}

	/**
	 * Left empty, so this function adds no required fields of its own.
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
		
	}
	
}
