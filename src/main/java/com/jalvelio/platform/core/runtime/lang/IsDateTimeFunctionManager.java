package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.IsDateTimeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

/**
 * Manager for IsDateTimeFunction. It returns TRUE when the input converts to a date-time and FALSE
 * otherwise.
 */
@CompanionClass(classId = "IsDateTimeFunction", type = "Manager")
public class IsDateTimeFunctionManager extends DateTimeFunctionManager<IsDateTimeFunction> implements Manager<IsDateTimeFunction> {

	private Boolean result;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public IsDateTimeFunctionManager() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		// result is reset to FALSE first, so a TRUE left by an earlier row does not carry over.
		// Only onConversionSuccess sets it to TRUE.
		result = Boolean.FALSE;
		convertToDateTime(data);
		return result;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método utilizado para tratar o sucesso da conversão da string em data.
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected void onConversionSuccess(Date date) {
		this.result = Boolean.TRUE;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método utilizado para tratar o erro na conversão da string em data.
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected void onConversionError(String stringValue, String usedDateMask, Exception ex) {
	}
}
