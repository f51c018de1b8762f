/*
 * Tests a string against the part's pattern with Commons IO wildcard rules, where ? matches one
 * character and * any run of characters, case-sensitively.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.WildcardPart;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import org.apache.commons.io.FilenameUtils;

@CompanionClass(classId = "WildcardPart", type = "Manager")
public class WildcardPartManager extends PatternPartManager<WildcardPart> {

	@Override
	public boolean matches(String value) {
		return FilenameUtils.wildcardMatch(value, getPart().getPattern());
	}
}
