/*
 * evaluate clears resultDate, calls the inherited convertToDateTime, and returns whatever
 * onConversionSuccess stored during that call, or null if nothing was stored. A conversion error
 * becomes a RuntimeException naming the text and the date mask used.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ToDateTimeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId = "ToDateTimeFunction", type = "Manager")
public class ToDateTimeFunctionManager extends DateTimeFunctionManager<ToDateTimeFunction> implements Manager<ToDateTimeFunction> {

	private Date resultDate;

	@Override
	public Object evaluate(Data data, long referenceTime) {
		// The field outlives each call, so clearing it keeps an earlier call's date from being
		// returned by a later one.
		this.resultDate = null;
		convertToDateTime(data);
		return this.resultDate;
	}

	@Override
	protected void onConversionSuccess(Date date) {
		this.resultDate = date;
	}

	@Override
	protected void onConversionError(String stringValue, String usedDateMask, Exception ex) {
		throw new RuntimeException("Erro na conversão do texto '" + stringValue + "' para data utilizando a máscara '"
				+ usedDateMask + "'.", ex);
	}

}
