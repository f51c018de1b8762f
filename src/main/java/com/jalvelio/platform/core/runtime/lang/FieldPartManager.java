/*
 * Resolves a field part of an expression to the value of its field in the current data record,
 * ignoring the reference time, so a field reference evaluates directly without any function call.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.FieldPart;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FieldPart", type = "Manager")
public class FieldPartManager extends PartManager<FieldPart> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		return data.getFieldValue(getPart().getField());
	}
}
