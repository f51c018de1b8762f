/*
 * Narrows multipart expression evaluation to a Boolean result, with an overload that uses the
 * current time as the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.runtime.Data;

public abstract class RuleManager<T extends Rule> extends MultipartExpressionManager<T> {

	public Boolean evaluate(Data inputData) {
		return evaluate(inputData, System.currentTimeMillis());
	}

	public Boolean evaluate(Data inputData, long referenceTime) {
		// The cast throws ClassCastException if the compiled expression yields a non-Boolean
		// value.
		return (Boolean) super.evaluate(inputData, referenceTime);
	}

}
