/*
 * Formats a date-time input as text using a pattern taken from the function node. init runs when
 * the node is set and turns the pattern into a date-time formatter once. Each evaluate call reuses
 * that formatter on the first input value, so a bad pattern fails at setup rather than during
 * evaluation.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldFormatter;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.lang.DateTimeToStringFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "DateTimeToStringFunction", type = "Manager")
public class DateTimeToStringFunctionManager extends FunctionManager<DateTimeToStringFunction> implements Manager<DateTimeToStringFunction> {

	/**
	 * Built in init from the node's pattern; it stays null until a node has been set.
	 */
	private FieldFormatter fieldFormatter = null;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void init() {
		super.init();
		try {
			// The pattern is passed with a "mask:" prefix, so a pattern dd/MM/yyyy is requested as
			// mask:dd/MM/yyyy.
			String format = "mask:" + getFunction().getPattern();
			fieldFormatter = FieldUtil.getFieldFormatter(FieldType.DATE_TIME, format);
		} catch (Exception ex) {
			throw new RuntimeException("Erro na definição do formato de data '" + getFunction().getPattern() + "'.", ex);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		Object value = this.getInputValue(0);
		// A null input yields null without touching the formatter; a formatting failure is
		// rethrown with both the value and the pattern in the message.
		if (value != null) {
			try {
				return fieldFormatter.format(FieldType.DATE_TIME, value);
			} catch (Exception ex) {
				throw new RuntimeException("Erro na conversão da data '" + FieldUtil.toStringValue(FieldType.DATE_TIME, value) + "' para texto utilizando o formato '" + getFunction().getPattern() + "'.", ex);
			}
		}
		return null;
	}
}
