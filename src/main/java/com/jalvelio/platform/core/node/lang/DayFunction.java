/*
 * Function node with one date-time input, tagged singleInput, whose declared result is a SMALLINT;
 * it adds no required fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Função que extrai o dia de uma data.
 * 
 *
 */
@ClassId("DayFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
	tags = "singleInput"
)
public class DayFunction extends Function {

	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		// Inherited inputs are registered before this one.
		super.initInputs();
		// This is the only input, typed DATE_TIME; its label is looked up in CoreBundle under
		// DayFunction.INPUT.
		getInputs().add(new Input(CoreBundle.getString("DayFunction.INPUT"), FieldType.DATE_TIME));
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		// The declared result type is SMALLINT, unlike the BIGINT declared by
		// ElapsedIntervalFunction.
		return FieldType.SMALLINT;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

}
