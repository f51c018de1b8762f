/*
 * Extracts the calendar month of a date input as a short from 1 to 12, or returns null when the
 * input is null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.MonthFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "MonthFunction", type = "Manager")
public class MonthFunctionManager extends FunctionManager<MonthFunction> implements Manager<MonthFunction> {

	private Calendar calendar;

	protected void init() {
		super.init();
		// The Calendar is built once here and reused; each evaluate call mutates it with setTime,
		// so it holds per-call state for this instance.
		this.calendar = Calendar.getInstance();
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Date dateValue = (Date) getInputValue(0);
		if (dateValue != null) {
			this.calendar.setTime(dateValue);
			// Calendar.MONTH is zero-based, so a January date gives 0 and is returned as 1, and
			// December gives 11 and is returned as 12.
			return (short) (this.calendar.get(Calendar.MONTH) + 1);
		}
		return null;
	}

}
