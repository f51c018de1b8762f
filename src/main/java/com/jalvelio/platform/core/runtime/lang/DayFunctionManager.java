/*
 * Returns the day of the month, 1 to 31, of the first input date as a Short, or null when the
 * input is null. The calendar is created once in init and reset to each input date, using the JVM
 * default time zone and locale.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.DayFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "DayFunction", type = "Manager")
public class DayFunctionManager extends FunctionManager<DayFunction> implements Manager<DayFunction> {

	/**
	 * Reused by every evaluate call on this instance; setTime overwrites its previous state each
	 * time.
	 */
	private Calendar calendar;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void init() {
		super.init();
		this.calendar = Calendar.getInstance();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		Date dateValue = (Date) getInputValue(0);
		if (dateValue != null) {
			calendar.setTime(dateValue);
			return (short) calendar.get(Calendar.DAY_OF_MONTH);
		} else
			return null;
	}
}
