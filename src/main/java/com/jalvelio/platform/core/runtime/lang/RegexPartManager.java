/*
 * Compiles the part's pattern as a Java regular expression when the node is set, then tests whole
 * values against it.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.RegexPart;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.regex.Pattern;

@CompanionClass(classId = "RegexPart", type = "Manager")
public class RegexPartManager extends PatternPartManager<RegexPart> {

	private Pattern patternMatcher;

	@Override
	public void setNode(RegexPart node) {
		super.setNode(node);
		try {
			this.patternMatcher = Pattern.compile(getPart().getPattern());
		}
		catch (Exception ex) {
			// An invalid regex surfaces at setNode time as a RuntimeException naming the pattern,
			// not later at match time.
			throw new RuntimeException("Error compiling pattern for '" + getPart().getPattern() + "'.");
		}	
	}

	@Override
	public boolean matches(String value) {
		// matches() requires the entire value to match, so pattern 'ab' accepts 'ab' but rejects
		// 'xab'.
		return this.patternMatcher.matcher(value).matches();
	}
}
