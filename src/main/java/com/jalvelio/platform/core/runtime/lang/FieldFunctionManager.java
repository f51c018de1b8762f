/*
 * Evaluates to the value of the node's field, read straight from the data record; the function's
 * input slots and the reference time play no part.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.FieldFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@Deprecated
@CompanionClass(classId = "FieldFunction", type = "Manager")
public class FieldFunctionManager extends FunctionManager<FieldFunction> implements Manager<FieldFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public FieldFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		// Null data makes this call fail; the field lookup itself, including a missing field, is
		// left to Data.getFieldValue.
		return data.getFieldValue(getFunction().getField());
	}
}
