/*
 * Returns a counter that starts at 1 and grows by one on each evaluation, ignoring the data and
 * the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.SequenceFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "SequenceFunction", type = "Manager")
public class SequenceFunctionManager extends FunctionManager<SequenceFunction> implements Manager<SequenceFunction> {

	private long sequence = 1;

	@Override
	public Object evaluate(Data data, long referenceTime) {
		// Post-increment returns the current value, boxed as a Long, before advancing it.
		// Successive calls yield 1, 2, 3, and each manager instance keeps its own count.
		return this.sequence++;
	}

}
