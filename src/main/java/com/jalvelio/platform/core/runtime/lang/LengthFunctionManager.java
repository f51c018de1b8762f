/*
 * Returns the length of the first input string as a Long, or null when the input is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.LengthFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "LengthFunction", type = "Manager")
public class LengthFunctionManager extends FunctionManager<LengthFunction> implements Manager<LengthFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public LengthFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		String textValue = (String) getInputValue(0);
		if (textValue != null) {
			// Counts UTF-16 code units, as String.length does, so "abc" gives 3 and a character
			// outside the Basic Multilingual Plane counts as 2. The long cast boxes the result as
			// a Long rather than an Integer.
			return (long) textValue.length();
		} else
			return null;
	}
}
