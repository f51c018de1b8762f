/*
 * Computes the time elapsed from a begin date to an end date as a double in the function's
 * interval unit, returning null if either date is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.TimeIntervalFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId = "TimeIntervalFunction", type = "Manager")
public class TimeIntervalFunctionManager extends FunctionManager<TimeIntervalFunction> implements Manager<TimeIntervalFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Date beginDate = (Date) getInputValue(0);
		if (beginDate == null) {
			return null;
		}
		Date endDate = (Date) getInputValue(1);
		if (endDate == null) {
			return null;
		}
		// Milliseconds from begin to end, negative when the end comes first; fractions are kept,
		// so 90 minutes in HOURS gives 1.5.
		double millis = endDate.getTime() - beginDate.getTime();
		switch (getFunction().getIntervalUnit()) {
		case DAYS: {
			// A day is taken as exactly 86400000 ms, so a 25-hour span across a clock change
			// yields about 1.04 days.
			return millis / 86400000.0;
		}
		case HOURS: {
			return millis / 3600000.0;
		}
		case MINUTES: {
			return millis / 60000.0;
		}
		case SECONDS: {
			return millis / 1000.0;
		}
		default: {
			throw new RuntimeException("Unsupported IntervalUnit: " + getFunction().getIntervalUnit());
		}
		}
	}

}
