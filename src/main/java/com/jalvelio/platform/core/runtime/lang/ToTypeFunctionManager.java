/*
 * Converts a non-null input to the function's configured field type through
 * FieldUtil.parseFieldValue, and returns null for a null input.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.lang.ToTypeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ToTypeFunction", type = "Manager")
public class ToTypeFunctionManager extends FunctionManager<ToTypeFunction> implements Manager<ToTypeFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object value = getInputValue(0);
		if (value != null) {
			// Conversion rules and any resulting exceptions come from FieldUtil.parseFieldValue.
			return FieldUtil.parseFieldValue(getFunction().getFieldType(), value);
		}
		return null;
	}

}
