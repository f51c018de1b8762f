/*
 * Supplies the minute conversion for the shared elapsed-interval evaluation, which passes in the
 * milliseconds from the input date to the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ElapsedMinutesFunction;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ElapsedMinutesFunction", type = "Manager")
public class ElapsedMinutesFunctionManager extends ElapsedIntervalFunctionManager<ElapsedMinutesFunction> implements Manager<ElapsedMinutesFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public ElapsedMinutesFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected Long getResult(double elapsedMilliseconds) {
		// Divides by 60,000 and floors, so 150,000 ms gives 2 minutes, and -30,000 ms (a date half
		// a minute ahead of the reference) gives -1.
		Double minutes = Math.floor(elapsedMilliseconds / (1000 * 60));
		return minutes.longValue();
	}
}
