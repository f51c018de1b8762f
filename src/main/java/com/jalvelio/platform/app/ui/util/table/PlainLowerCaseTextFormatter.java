/*
 * Formatter for a JFormattedTextField: typing passes through PlainLowerCaseTextFilter, committed
 * text becomes the value StringUtil.toPlainLowerCase returns, and values display by casting back
 * to String.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.util.StringUtil;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DocumentFilter;

class PlainLowerCaseTextFormatter extends JFormattedTextField.AbstractFormatter {

	private final PlainLowerCaseTextFilter filter = new PlainLowerCaseTextFilter();
	
	public PlainLowerCaseTextFormatter() {
		this.setEditValid(true);
	}

	@Override
	protected DocumentFilter getDocumentFilter() {
		return filter;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		return  StringUtil.toPlainLowerCase(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return (String) value;
	}

	
}
