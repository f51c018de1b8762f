/*
 * Parses a text input into a Double, honoring the function's decimal separator; a null or blank
 * input yields null.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ToNumberFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ToNumberFunction", type = "Manager")
public class ToNumberFunctionManager extends FunctionManager<ToNumberFunction> implements Manager<ToNumberFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object value = getInputValue(0);
		if (value != null) {
			// The input is cast to String and trimmed, so surrounding spaces do not reach the
			// parser.
			String strValue = ((String) value).trim();
			if (!strValue.isEmpty()) {
				try {
					// With ',' as the decimal separator, periods are grouping marks and are
					// removed first, so '1.234,5' becomes '1234.5'. Otherwise commas are dropped,
					// so '1,234.5' becomes '1234.5'.
					if (getFunction().getDecimalSeparator().equals(",")) {
						strValue = strValue.replace(".", "");
						strValue = strValue.replace(',', '.');
					}
					else {
						strValue = strValue.replace(",", "");
					}
					return Double.valueOf(strValue);
				}
				catch (NumberFormatException ex) {
					// The message carries the text after separator cleanup, not the raw input.
					throw new RuntimeException("Erro na conversão do texto '" + strValue + "' para número decimal.");
				}
			}
		}
		return null;
	}
}
