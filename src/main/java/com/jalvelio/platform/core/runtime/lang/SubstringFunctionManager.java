/*
 * Takes a substring of a text input using a one-based start position and a size, both fixed in
 * init. A size of 0 means taking everything to the end of the text.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.SubstringFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "SubstringFunction", type = "Manager")
public class SubstringFunctionManager extends FunctionManager<SubstringFunction> implements Manager<SubstringFunction> {

	private int textStartIndex;
	private int textSize;
	private int textEndIndex;

	protected void init() {
		super.init();
		// Converts to zero-based indices with an exclusive end, so start 2 and size 3 give start
		// index 1 and end index 4.
		this.textStartIndex = getFunction().getTextStartPosition() - 1;
		this.textSize = getFunction().getTextSize();
		this.textEndIndex = this.textStartIndex + this.textSize;
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		String textValue = null;
		String subText = null;
		textValue = (String) getInputValue(0);
		// A null input, or a start index past the last character, yields null.
		if ((textValue != null) && (this.textStartIndex <= (textValue.length() - 1))) {
			// An end index past the last index takes the rest of the text. For 'abcdef' with start
			// 2, size 3 gives end 4 and 'bcd', while size 5 gives end 6, which exceeds 5, and
			// 'bcdef'.
			if ((this.textSize == 0) || (this.textEndIndex > (textValue.length() - 1))) {
				subText = textValue.substring(this.textStartIndex);
			}
			else {
				subText = textValue.substring(this.textStartIndex, this.textEndIndex);
			}
		}
		return subText;
	}

}
