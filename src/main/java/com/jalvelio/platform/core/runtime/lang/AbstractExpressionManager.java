/*
 * Supplies the one-argument evaluate for expression managers by calling the two-argument evaluate
 * with the current system time as the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Expression;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;

public abstract class AbstractExpressionManager<T extends Expression> extends AbstractManager<T> implements ExpressionManager<T> {

	@Override
	public Object evaluate(Data data) {
		return evaluate(data, System.currentTimeMillis());
	}
	
}
