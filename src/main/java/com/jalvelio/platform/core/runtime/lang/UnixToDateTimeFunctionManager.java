/*
 * Converts the first input, read as whole seconds since the Unix epoch, into a java.util.Date;
 * null stays null and a non-numeric value raises a RuntimeException.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.UnixToDateTimeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId = "UnixToDateTimeFunction", type = "Manager")
public class UnixToDateTimeFunctionManager extends FunctionManager<UnixToDateTimeFunction> implements Manager<UnixToDateTimeFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object value = getInputValue(0);
		if (value != null) {
			if(value instanceof Number) {
				Number numberValue = (Number)value;				
				// Date expects milliseconds, hence the factor 1000; longValue() drops fractions,
				// so 1.9 becomes 1000 ms.
				return new Date(numberValue.longValue() * 1000);
			}
			else {
				throw new RuntimeException("O valor a ser convertido não é numérico: '"+value.toString()+"'.");
			}
		}
		return null;
	}
}
