/*
 * Returns the first input string converted to lower case, or null when the input is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.LowerCaseFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "LowerCaseFunction", type = "Manager")
public class LowerCaseFunctionManager extends FunctionManager<LowerCaseFunction> implements Manager<LowerCaseFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public LowerCaseFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		String textValue = (String) getInputValue(0);
		if (textValue != null) {
			// toLowerCase without arguments follows the JVM default locale, so the same text can
			// give different results under different locales; under a Turkish locale "I" becomes a
			// dotless i rather than "i". A non-String input fails the cast with
			// ClassCastException.
			return textValue.toLowerCase();
		} else
			return null;
	}
}
