/*
 * Counts whole calendar days from the first input date to the evaluation's reference time. Both
 * instants are moved to midnight in the JVM default time zone before subtracting, so the result
 * depends on dates, not hours: a value at 23:00 on one day and a reference at 01:00 the next give
 * 1. A date after the reference gives a negative count, and a null input gives null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ElapsedDaysFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "ElapsedDaysFunction", type = "Manager")
public class ElapsedDaysFunctionManager extends FunctionManager<ElapsedDaysFunction> implements Manager<ElapsedDaysFunction> {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public ElapsedDaysFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		Date dateValue = (Date) getInputValue(0);
		if (dateValue != null) {
			// Normaliza a data de entrada para o início do dia.
			Calendar calendarValue = Calendar.getInstance();
			calendarValue.setTime(dateValue);
			calendarValue.set(Calendar.HOUR_OF_DAY, 0);
			calendarValue.set(Calendar.MINUTE, 0);
			calendarValue.set(Calendar.SECOND, 0);
			calendarValue.set(Calendar.MILLISECOND, 0);
			// Normaliza o horário de referência para o início do dia.
			Calendar calendarReference = Calendar.getInstance();
			calendarReference.setTimeInMillis(referenceTime);
			calendarReference.set(Calendar.HOUR_OF_DAY, 0);
			calendarReference.set(Calendar.MINUTE, 0);
			calendarReference.set(Calendar.SECOND, 0);
			calendarReference.set(Calendar.MILLISECOND, 0);
			// Calcula o resultado.
			double elapsedMilliseconds = calendarReference.getTimeInMillis() - calendarValue.getTimeInMillis();
			Long elapsedDays = Math.round(elapsedMilliseconds / (1000 * 60 * 60 * 24));
			return elapsedDays;
		} else
			return null;
	}
}
