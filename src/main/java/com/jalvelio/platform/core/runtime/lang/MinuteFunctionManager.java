/*
 * Returns the minute within the hour, 0 to 59, of the first input date as a Short, or null when
 * the input is null. The calendar comes from init, uses the JVM default time zone and is reset to
 * each input date.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.MinuteFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "MinuteFunction", type = "Manager")
public class MinuteFunctionManager extends FunctionManager<MinuteFunction> implements Manager<MinuteFunction> {

	/**
	 * One instance per manager, shared by all of its evaluate calls; setTime overwrites its state
	 * each time.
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
			return (short) calendar.get(Calendar.MINUTE);
		} else
			return null;
	}
}
