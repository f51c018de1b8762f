/*
 * Gives each JFormattedTextField that asks a new PlainLowerCaseTextFormatter, so fields share no
 * formatter or filter.
 */
package com.jalvelio.platform.app.ui.util.table;

import javax.swing.JFormattedTextField;

class PlainLowerCaseTextFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

	public PlainLowerCaseTextFormatterFactory() {
	}

	@Override
	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
		return new PlainLowerCaseTextFormatter();
	}
	
}
