/*
 * Contract for evaluating an expression against a data record, either at the current time or at a
 * given reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Expression;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;

public interface ExpressionManager<T extends Expression> extends Manager<T> {

	Object evaluate(Data data);

	Object evaluate(Data data, long referenceTime);
}
