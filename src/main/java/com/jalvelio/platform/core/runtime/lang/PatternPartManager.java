/*
 * Base for pattern parts: evaluating one returns its raw pattern string, and subclasses decide in
 * matches how a value is tested against that pattern.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.PatternPart;
import com.jalvelio.platform.core.runtime.Data;

public abstract class PatternPartManager<T extends PatternPart> extends PartManager<T> {

	@Override
	public Object evaluate(Data inputData, long referenceTime) {
		return getPart().getPattern();
	}

	public abstract boolean matches(String value);
}
