/*
 * Returns a running sum of its first input that restarts whenever its second input, the group,
 * changes. init clears the sum and the group, and each evaluate call updates both.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.AccumulationFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "AccumulationFunction", type = "Manager")
public class AccumulationFunctionManager extends
                FunctionManager<AccumulationFunction> implements Manager<AccumulationFunction> {

	private Object currentGroupValue;

	private double accumulationValue;

	@Override
	protected void init() {
		super.init();

		currentGroupValue = null;
		accumulationValue = 0;
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		final Object value = getInputValue(0);
		final Object groupValue = getInputValue(1);

		// Restart the accumulation whenever the group value changes
		if ((currentGroupValue == null && groupValue != null)
		                || (groupValue == null && currentGroupValue != null)
		                || (currentGroupValue != null && !currentGroupValue.equals(groupValue))) {
			// Inputs (5,A), (3,A), (2,B), (4,null) give 5, 8, 2, 4; two nulls in a row count as
			// the same group and keep summing.
			accumulationValue = 0;
			currentGroupValue = groupValue;
		}

		// Non-numeric values, null included, add nothing; the current sum is still returned, as a
		// Double.
		if (value instanceof Number) {
			accumulationValue += ((Number) value).doubleValue();
		}

		return accumulationValue;
	}

}
