/*
 * Parses the first input, taken as text, into a Date for subclasses, which receive each outcome
 * through onConversionSuccess or onConversionError. init must run first: it builds strict
 * formatters from the function's main mask and optional alternative mask, and it resolves a
 * default time zone. convertToDateTime picks a formatter by input length, sets its time zone from
 * the data or the default, parses, rejects years before 1753 and then calls one of the two
 * callbacks. The formatters and the range calendar are fields reused on every call.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.lang.DateTimeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.DatePatternUtil;
import com.jalvelio.platform.util.TimeZoneUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateTimeFunctionManager<T extends DateTimeFunction> extends FunctionManager<T> implements Manager<T> {
	private DateFormat dateFormat = null;

	private DateFormat alternativeDateFormat = null;

	private String dateMask = null;

	private String alternativeDateMask = null;

	private Calendar checkDateRangeCalendar = null;

	private Field timeZoneField = null;

	private TimeZone defaultTimeZone = null;

	@Override
	protected void init() {
		super.init();

		try {
			// Reading the year in UTC makes the range check independent of the JVM default time
			// zone.
			checkDateRangeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			if (!getFunction().getDefaultTimeZone().isEmpty()) {
				defaultTimeZone = TimeZoneUtil.getTimeZone(getFunction().getDefaultTimeZone());
				
			} else {
				defaultTimeZone = TimeZoneUtil.getDefaultTimeZone();
			}

			timeZoneField = getFunction().getTimeZoneField();

			dateMask = getFunction().getDateMask().trim();
			dateFormat = DatePatternUtil.getDateFormat(dateMask);
			// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
			// them over.
			dateFormat.setLenient(false);

			alternativeDateMask = getFunction().getAlternativeDateMask().trim();
			// An empty alternative mask leaves alternativeDateFormat null, so every input uses the
			// main mask.
			if (!alternativeDateMask.isEmpty()) {
				alternativeDateFormat = DatePatternUtil.getDateFormat(alternativeDateMask);
				alternativeDateFormat.setLenient(false);
			}
		} catch (Exception ex) {
			throw new RuntimeException("Erro na definição da máscara de data.", ex);
		}
	}

	/**
	 * Null or whitespace-only input returns without calling either callback.
	 */
	protected void convertToDateTime(Data data) {
		Object value = getInputValue(0);

		if (value == null) {
			return;
		}

		String stringValue = value.toString().trim();

		if (stringValue.isEmpty()) {
			return;
		}

		// With a main mask of length 10, a 10-character input uses the main format. An 8-character
		// input uses the alternative if one exists, otherwise the main format, whose failure then
		// reports the main mask.
		if (stringValue.length() == dateMask.length()) {
			try {
				configureTimeZone(dateFormat, data);
				Date date = dateFormat.parse(stringValue);
				checkDateRange(date);
				onConversionSuccess(date);
			} catch (Exception ex) {
				onConversionError(stringValue, dateMask, ex);
			}
		} else {
			if (alternativeDateFormat != null) {
				try {
					configureTimeZone(alternativeDateFormat, data);
					Date date = alternativeDateFormat.parse(stringValue);
					checkDateRange(date);
					onConversionSuccess(date);
				} catch (Exception ex) {
					onConversionError(stringValue, alternativeDateMask, ex);
				}
			} else {
				try {
					configureTimeZone(dateFormat, data);
					Date date = dateFormat.parse(stringValue);
					checkDateRange(date);
					onConversionSuccess(date);
				} catch (Exception ex) {
					onConversionError(stringValue, dateMask, ex);
				}
			}
		}
	}

	/**
	 * Years before 1753 throw, and the catch in convertToDateTime turns this into
	 * onConversionError.
	 */
	private void checkDateRange(Date date) {
		checkDateRangeCalendar.setTime(date);
		if (checkDateRangeCalendar.get(Calendar.YEAR) < 1753) {
			throw new RuntimeException("Ano menor que 1753.");
		}
	}

	/**
	 * Runs before every parse because the zone may come from the current data. A null field value
	 * keeps the default, and an invalid one throws with the field name, which is reported through
	 * onConversionError.
	 */
	private void configureTimeZone(DateFormat df, Data data) {
		if (timeZoneField == null) {
			df.setTimeZone(defaultTimeZone);

		} else {
			TimeZone timeZone = defaultTimeZone;
			
			final Object timeZoneValue = data.getFieldValue(timeZoneField);
			if (timeZoneValue != null) {
				try {
					timeZone = TimeZoneUtil.getTimeZone(timeZoneValue.toString());
				} catch (Exception ex) {
					throw new RuntimeException("O campo '" + timeZoneField.getName() + "' possui um valor de fuso horário inválido: '" + timeZoneValue.toString() + "'.", ex);
				}
			}

			df.setTimeZone(timeZone);
		}
	}

	abstract protected void onConversionSuccess(Date date);

	abstract protected void onConversionError(String stringValue, String mask, Exception ex);

}
