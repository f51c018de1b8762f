/*
 * Supplies the hour conversion for the shared elapsed-interval evaluation, which passes in the
 * milliseconds between the input date and the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ElapsedHoursFunction;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ElapsedHoursFunction", type = "Manager")
public class ElapsedHoursFunctionManager extends ElapsedIntervalFunctionManager<ElapsedHoursFunction> implements Manager<ElapsedHoursFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public ElapsedHoursFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected Long getResult(double elapsedMilliseconds) {
		// Floor rounds toward negative infinity, so 5,400,000 ms (90 minutes) gives 1, while
		// -1,800,000 ms (a date 30 minutes ahead of the reference) gives -1 rather than 0.
		Double hours = Math.floor(elapsedMilliseconds / (1000 * 60 * 60));
		return hours.longValue();
	}
}
