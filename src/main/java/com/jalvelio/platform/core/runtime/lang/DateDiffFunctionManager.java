/*
 * Both dates are turned into local dates in the JVM's default zone before counting, so the time of
 * day is dropped and only complete units count. The result is a boxed Long.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.DateDiffFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Manager for DateDiffFunction: the whole days, months or years from the begin date (input 0) to
 * the end date (input 1), counted on local calendar dates. An end date before the begin date
 * gives a negative count; a null input gives null.
 */
@CompanionClass(classId = "DateDiffFunction", type = "Manager")
public class DateDiffFunctionManager extends FunctionManager<DateDiffFunction>
		implements Manager<DateDiffFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		// An input that is not a Date fails here with a ClassCastException.
		Date beginDate = (Date) getInputValue(0);
		Date endDate = (Date) getInputValue(1);
		if (beginDate == null || endDate == null) {
			return null;
		}

		// Dropping the time means 23:59 on the 1st to 00:01 on the 2nd counts as 1 day, while
		// 00:01 to 23:59 on the same day counts as 0.
		LocalDate begin = Instant.ofEpochMilli(beginDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate end = Instant.ofEpochMilli(endDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();

		switch (getFunction().getDateDiffUnit()) {
			case DAYS:
				return ChronoUnit.DAYS.between(begin, end);
			case MONTHS:
				// Only complete months count: Jan 31 to Feb 28 gives 0, and Jan 31 to Mar 1 gives
				// 1.
				return ChronoUnit.MONTHS.between(begin, end);
			case YEARS:
				return ChronoUnit.YEARS.between(begin, end);
			default:
				// Any unit other than the three listed ends evaluation with this unchecked
				// exception; a null unit throws NullPointerException at the switch instead.
				throw new RuntimeException("Unsupported DateDiffUnit: " + getFunction().getDateDiffUnit());
		}
	}

}
