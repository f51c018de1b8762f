/*
 * Evaluates the current-date function as the reference time cut to midnight in the JVM's default
 * time zone, returning a java.util.Date. It uses neither the data nor any input.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CurrentDateFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;

/**
 * Manager for CurrentDateFunction: the reference time cut to local midnight.
 */
@CompanionClass(classId = "CurrentDateFunction", type = "Manager")
public class CurrentDateFunctionManager extends FunctionManager<CurrentDateFunction>
		implements Manager<CurrentDateFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(referenceTime);
		// Clearing hour through millisecond keeps only the date; e.g. a reference of 14:35:20.123
		// yields 00:00:00.000 on the same day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

}
