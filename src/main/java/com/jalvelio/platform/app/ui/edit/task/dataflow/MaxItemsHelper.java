package com.jalvelio.platform.app.ui.edit.task.dataflow;

import com.jalvelio.platform.app.ui.AppException;

import javax.swing.JComboBox;

/**
 * Helper para Limite de Itens
 */
public class MaxItemsHelper {

	/**
	 * Construtor privado
	 */
	private MaxItemsHelper() {
	}

	/**
	 * Configurar o JComboBox, adicionando opções de valor
	 *
	 * @param comboBox JComboBox
	 */
	public static void configureComboBox(JComboBox comboBox) {
		// Index 0 must stay the no-limit entry, because parseValue relies on that position; index
		// 1, 1000, is the default.
		comboBox.removeAllItems();
		comboBox.addItem("Sem Limite");
		comboBox.addItem("1000");
		comboBox.addItem("10000");
		comboBox.addItem("50000");
		comboBox.addItem("100000");
		comboBox.addItem("500000");
		comboBox.addItem("1000000");
		comboBox.setEditable(true);
		comboBox.setSelectedIndex(1);
	}

	/**
	 * Ler o valor definido no JComboBox
	 *
	 * @param comboBox JComboBox
	 * @return o valor definido no JComboBox
	 */
	public static int parseValue(JComboBox comboBox) throws AppException {
		// No limit is returned as Integer.MAX_VALUE.
		int maxElements = Integer.MAX_VALUE;
		// Index -1 means a value was typed into the editable box; it is parsed, rejected when 0 or
		// not an integer, and written back normalized, e.g. "0500" becomes "500".
		if (comboBox.getSelectedIndex() == -1) {
			if (!comboBox.getSelectedItem().equals(comboBox.getItemAt(0)) && !comboBox.getSelectedItem().equals("")) {
				try {
					maxElements = Integer.valueOf(comboBox.getSelectedItem().toString());
					if (maxElements == 0) {
						throw new NumberFormatException("O valor não pode ser 0.");
					}
					comboBox.setSelectedItem(String.valueOf(maxElements));
				} catch (NumberFormatException ex) {
					throw new AppException("Valor inválido para o campo 'Máximo de Itens'.");
				}
			} else {
				// Empty text, or text equal to the no-limit entry, resets the box to index 0.
				comboBox.setSelectedIndex(0);
			}
		} else {
			// Listed entries above index 0 are numeric strings, so they parse without error.
			if (comboBox.getSelectedIndex() > 0) {
				maxElements = Integer.valueOf(comboBox.getSelectedItem().toString());
			}
		}
		return maxElements;
	}
}
