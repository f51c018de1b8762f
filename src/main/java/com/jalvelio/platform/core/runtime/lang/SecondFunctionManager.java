/*
 * Extracts the seconds field of a date input as a short from 0 to 59, or returns null for a null
 * input.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.SecondFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "SecondFunction", type = "Manager")
public class SecondFunctionManager extends FunctionManager<SecondFunction> implements Manager<SecondFunction> {

	private Calendar calendar;

	protected void init() {
		super.init();
		// The Calendar is built once and mutated by setTime on every evaluate, so each instance
		// carries per-call state.
		this.calendar = Calendar.getInstance();
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Date dateValue = (Date) getInputValue(0);
		if (dateValue != null) {
			this.calendar.setTime(dateValue);
			// The SECOND field excludes milliseconds, so a time of 12:30:45.999 yields 45.
			return (short) this.calendar.get(Calendar.SECOND);
		}
		return null;
	}

}
