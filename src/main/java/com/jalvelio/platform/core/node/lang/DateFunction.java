/*
 * Function node that takes one date-time input and returns a date-time value. It is tagged
 * singleInput and declares no required fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Função que retorna a data de uma data e hora.
 * 
 *
 */
@ClassId("DateFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
	tags = "singleInput"
)
public class DateFunction extends Function {

	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		// The parent's inputs are added first, so this input follows any inherited ones in the
		// input list.
		super.initInputs();
		// The input label is read from CoreBundle, and its type DATE_TIME matches the result type
		// declared below.
		getInputs().add(new Input(CoreBundle.getString("DateFunction.INPUT"), FieldType.DATE_TIME));
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		return FieldType.DATE_TIME;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

}
