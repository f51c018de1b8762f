/*
 * Evaluates a trim expression: the first input is turned into a string and optionally stripped of
 * surrounding whitespace. Every leading repetition of the configured prefix and every trailing
 * repetition of the configured suffix is then removed, and a null input yields null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.TrimFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "TrimFunction", type = "Manager")
public class TrimFunctionManager extends FunctionManager<TrimFunction> implements Manager<TrimFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object value = getInputValue(0);
		if (value != null) {
			return parseStringValue(value.toString());
		}
		return null;
	}

	private String parseStringValue(String value) {
		String parsedString = null;
		if (getFunction().isTrimWhiteSpaces()) {
			parsedString = value.trim();
		} else {
			parsedString = value;
		}

		// startIndex and endIndex mark an inclusive window; for "xxabyy" with prefix "x" and
		// suffix "y", startIndex ends at 2 and endIndex at 3, giving "ab".
		int startIndex = 0;
		int endIndex = parsedString.length() - 1;

		String prefixToRemove = getFunction().getPrefixToRemove();
		if (prefixToRemove != null && !prefixToRemove.isEmpty()) {
			while (startIndex < parsedString.length()
					&& parsedString.startsWith(prefixToRemove, startIndex)) {
				startIndex += prefixToRemove.length();
			}
		}

		String sufixToRemove = getFunction().getSufixToRemove();
		if (sufixToRemove != null && !sufixToRemove.isEmpty()) {
			// The suffix loop scans the whole string, not the prefix-stripped part, so the two
			// removals can overlap.
			String partialValue = parsedString;
			while (endIndex >= 0 && partialValue.endsWith(sufixToRemove)) {
				partialValue = partialValue.substring(0, partialValue.length()
						- sufixToRemove.length());
				endIndex -= sufixToRemove.length();
			}
		}

		// For "xx" with prefix and suffix both "x", startIndex reaches 2 and endIndex -1, so the
		// result is empty rather than an invalid substring.
		if (startIndex < parsedString.length() && endIndex >= startIndex) {
			parsedString = parsedString.substring(startIndex, endIndex + 1);
		} else {
			parsedString = "";
		}

		return parsedString;
	}
}
