/*
 * Takes a substring counted from the right end of a text input. Start position 1 means the last
 * character, and size is how many characters are taken leftward, ending at that position. A size
 * of 0 or less takes everything to the left of that position.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.RightSubstringFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "RightSubstringFunction", type = "Manager")
public class RightSubstringFunctionManager extends FunctionManager<RightSubstringFunction> implements Manager<RightSubstringFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		String textValue = null;
		String subText = null;
		textValue = (String) getInputValue(0);

		// A null input, or a start position beyond the text length, leaves the result null.
		if (textValue != null && getFunction().getTextStartPosition() <=textValue.length()) {
			int startIndex = 0;
			if (getFunction().getTextSize() > 0) {
				// For 'abcdef' with start 2 and size 3, startIndex is 6-2+1-3=2 and endIndex is 5,
				// giving 'cde'; a size larger than the available text clamps startIndex to 0.
				startIndex = textValue.length() - getFunction().getTextStartPosition() + 1 - getFunction().getTextSize();
				if (startIndex < 0) {
					startIndex = 0;
				}
			}
			// Start 1 means the substring ends at the last character, so no end index is needed.
			if (getFunction().getTextStartPosition() ==1) {
				subText =textValue.substring(startIndex);
			}
			else {
				int endIndex = textValue.length() - getFunction().getTextStartPosition() + 1;
				subText =textValue.substring(startIndex,endIndex);
			}
		}
		return subText;
	}

}
