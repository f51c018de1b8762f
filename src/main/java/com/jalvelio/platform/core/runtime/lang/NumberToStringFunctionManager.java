/*
 * Formats a numeric input as text with a DecimalFormat that init builds once from the function's
 * pattern, using comma as the decimal separator and period as the grouping separator. A pattern
 * that cannot be applied makes init throw a RuntimeException naming the pattern. A null input
 * yields null, and a formatting failure is rethrown with both the value and the pattern.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.NumberToStringFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@CompanionClass(classId = "NumberToStringFunction", type = "Manager")
public class NumberToStringFunctionManager extends FunctionManager<NumberToStringFunction> implements Manager<NumberToStringFunction> {

	private DecimalFormat decimalFormat = null;

	public void init() {
		super.init();
		try {
			DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
			formatSymbols.setDecimalSeparator(',');
			formatSymbols.setGroupingSeparator('.');

			this.decimalFormat = new DecimalFormat();
			this.decimalFormat.setDecimalFormatSymbols(formatSymbols);
			// applyLocalizedPattern reads the pattern with the custom symbols above, so the
			// pattern must use ',' for decimals and '.' for grouping; '#.##0,00' formats 1234.5 as
			// '1.234,50'.
			this.decimalFormat.applyLocalizedPattern(getFunction().getPattern());
		}
		catch (Exception ex) {
			throw new RuntimeException("Erro na definição do formato de número '" + getFunction().getPattern() + "'.", ex);
		}
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object value = getInputValue(0);
		if (value != null) {
			try {
				// DecimalFormat.format(Object) accepts Number values; any other type throws
				// IllegalArgumentException, which is wrapped below.
				return this.decimalFormat.format(value);
			}
			catch (Exception ex) {
				throw new RuntimeException("Erro na conversão do número '" + value + "' para texto utilizando o formato '"
						+ getFunction().getPattern() + "'.", ex);
			}
		}
		return null;
	}

}
