/*
 * Returns the hour of the day, 0 to 23, of the first input date as a Short, or null for a null
 * input. A calendar built in init with the JVM default time zone is reset to each input date.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.HourFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "HourFunction", type = "Manager")
public class HourFunctionManager extends FunctionManager<HourFunction> implements Manager<HourFunction> {

	/**
	 * Created per node in init and reused across evaluate calls; setTime replaces its earlier
	 * state.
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
			// HOUR_OF_DAY is the 24-hour field, so 3 PM gives 15.
			return (short) calendar.get(Calendar.HOUR_OF_DAY);
		} else
			return null;
	}
}
