/*
 * Function node with no inputs whose declared result is a date-time value; it reports no required
 * fields, so it adds no field dependencies to an expression.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Retorna a data atual.
 * 
 *
 */
@ClassId("CurrentDateFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png"
)
public class CurrentDateFunction extends Function {

	public CurrentDateFunction() {
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		// The result type is fixed and does not depend on any property or input.
		return FieldType.DATE_TIME;
	}

	/**
	 * Leaves the list unchanged, since this node reads no fields.
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

}
