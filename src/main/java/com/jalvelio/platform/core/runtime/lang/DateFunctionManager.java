/*
 * Truncates its first input, a Date, to midnight in the JVM default time zone, returning null when
 * the input is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.DateFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "DateFunction", type = "Manager")
public class DateFunctionManager extends FunctionManager<DateFunction>
		implements Manager<DateFunction> {

	/**
	 * Created once in init and reused by every call; each call sets the time anew before clearing
	 * the time-of-day fields.
	 */
	private Calendar calendar;

	@Override
	protected void init() {
		super.init();
		calendar = Calendar.getInstance();
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		final Date dateValue = (Date) getInputValue(0);

		if (dateValue != null) {
			calendar.setTime(dateValue);
			// For example, a value at 14:35:12.250 becomes 00:00:00.000 of the same day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			return calendar.getTime();
		} else {
			return null;
		}
	}

}
