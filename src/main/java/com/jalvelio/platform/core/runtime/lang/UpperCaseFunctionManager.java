/*
 * Returns the first input upper-cased with the default locale, or null when the input is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.UpperCaseFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "UpperCaseFunction", type = "Manager")
public class UpperCaseFunctionManager extends FunctionManager<UpperCaseFunction> implements Manager<UpperCaseFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		// The cast makes a non-String input fail with ClassCastException instead of being
		// converted.
		String textValue = ((String) getInputValue(0));
		if (textValue != null) {
			return textValue.toUpperCase();
		}
		return null;
	}
}
