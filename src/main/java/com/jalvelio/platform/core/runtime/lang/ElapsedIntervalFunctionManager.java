/*
 * Base for functions that measure the time elapsed from a date input to the evaluation's reference
 * time. evaluate reads the first input and computes the millisecond difference, and each subclass
 * turns that difference into a count through getResult.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ElapsedIntervalFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;

import java.util.Date;

public abstract class ElapsedIntervalFunctionManager<T extends ElapsedIntervalFunction> extends FunctionManager<T> implements Manager<T> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public final Object evaluate(Data data, long referenceTime) {
		Date dateValue = (Date) getInputValue(0);
		if (dateValue != null) {
			// Reference minus date, so the value is positive when the date lies before the
			// reference; it is held as a double for the subclasses' division and floor.
			double elapsedMilliseconds = referenceTime - dateValue.getTime();
			return getResult(elapsedMilliseconds);
		} else
			return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Métodos abstratos a serem implementados pelas classes específicas.
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected abstract Long getResult(double elapsedMilliseconds);
}
