/*
 * Replaces every occurrence of a configured search string in a text input. The search string is
 * treated as literal text, a wildcard pattern or a regular expression, depending on the replace
 * type. init compiles the pattern once. With an empty search string no pattern is built, and
 * evaluate instead puts the new string in place of a null or empty input and returns other inputs
 * unchanged.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ReplaceFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.WildcardUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@CompanionClass(classId = "ReplaceFunction", type = "Manager")
public class ReplaceFunctionManager extends FunctionManager<ReplaceFunction> implements Manager<ReplaceFunction> {

	private Pattern pattern;
	private String newString = null;

	protected void init() {
		super.init();

		String stringToReplace = getFunction().getStringToReplace();
		// An empty search string leaves pattern null, which switches evaluate to the blank-filling
		// branch.
		if (!stringToReplace.isEmpty()) {
			switch (getFunction().getReplaceType()) {

			case TEXT: {
				pattern = Pattern.compile(stringToReplace, Pattern.LITERAL);
				// quoteReplacement escapes '$' and '\', so in TEXT mode the new string is inserted
				// literally. In WILDCARD and REGEX modes those characters keep their
				// group-reference meaning, so '$1' inserts the first captured group.
				newString = Matcher.quoteReplacement(getFunction().getNewString());
				break;
			}

			case WILDCARD: {
				pattern = WildcardUtil.compile(stringToReplace);
				newString = getFunction().getNewString();
				break;
			}

			case REGEX: {
				pattern = Pattern.compile(stringToReplace);
				newString = getFunction().getNewString();
				break;
			}

			default: {
				throw new RuntimeException("Unsupported ReplaceType: " + getFunction().getReplaceType());
			}

			}
		}
		else {
			newString = getFunction().getNewString();
		}
	}


	@Override
	public Object evaluate(Data data, long referenceTime) {
		String stringValue = (String) getInputValue(0);
		if (this.pattern != null) {
			if (stringValue != null) {
				// replaceAll replaces each non-overlapping match; in TEXT mode, replacing 'a.b'
				// with 'x' in 'a.b-a.b' yields 'x-x'.
				return this.pattern.matcher(stringValue).replaceAll(this.newString);
			}
			else {
				return null;
			}
		}
		else {
			// With no pattern, null or '' becomes the new string; with new string 'N/A', ''
			// becomes 'N/A' while 'abc' comes back unchanged.
			if ((stringValue == null) || (stringValue.isEmpty())) {
				return this.newString;
			}
			else {
				return stringValue;
			}
		}
	}
}
