/*
 * Extracts the calendar year of a date input as a short, using one Calendar created in init with
 * the default time zone and locale and reused by each evaluation; a null date gives null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.YearFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "YearFunction", type = "Manager")
public class YearFunctionManager extends FunctionManager<YearFunction> implements
		Manager<YearFunction> {

	private Calendar calendar;

	@Override
	protected void init() {
		super.init();
		calendar = Calendar.getInstance();
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Date dateValue = ((Date) getInputValue(0));
		if (dateValue != null) {
			calendar.setTime(dateValue);
			// The year is narrowed to short, so values up to 32767 keep their meaning.
			return (short) calendar.get(Calendar.YEAR);
		}
		return null;
	}
}
