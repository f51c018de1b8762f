/*
 * Fills an editable combo with row-limit choices and turns its selection or typed text into an int
 * limit. The first entry stands for no limit and yields Integer.MAX_VALUE, so configureComboBox
 * must fill the combo before parseValue reads it.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.AppException;

import javax.swing.JComboBox;

public class MaxDataCountHelper {

    private MaxDataCountHelper() { }
    
    /** Configura um combo para limitar a contagem de dados. */
    public static void configureComboBox(JComboBox comboBox) {
        comboBox.removeAllItems();
        comboBox.addItem("Sem Limite");
        comboBox.addItem("1000");
        comboBox.addItem("10000");
        comboBox.addItem("50000");
        comboBox.addItem("100000");
        comboBox.addItem("500000");
        comboBox.addItem("1000000");

        comboBox.setEditable(true);
        // Index 1 makes 1000 the default limit.
        comboBox.setSelectedIndex(1);
    }

    /** Calcula o valor a partir da configuração.
     * E se a configuração for inválida,
     * ela realmente será alterada no combo. */
    public static int parseValue(JComboBox comboBox) throws AppException {
        int maxElements = Integer.MAX_VALUE;
        // Index -1 means the text typed in the editor matches no list item.
        if(comboBox.getSelectedIndex() == -1) {
            if(comboBox.getSelectedItem().equals(comboBox.getItemAt(0))
                || comboBox.getSelectedItem().equals("")) {

                comboBox.setSelectedIndex(0);
            }
            else {
                try {
                    maxElements = Integer.valueOf(comboBox.getSelectedItem().toString());
                    if(maxElements == 0)
                        throw new NumberFormatException("O valor não pode ser 0.");
                    // Writing the parsed number back normalizes the text, for example "+2500"
                    // becomes "2500".
                    comboBox.setSelectedItem(String.valueOf(maxElements));
                }
                catch(NumberFormatException ex) {
                    // Non-numeric text, 0, or a value beyond int range such as 3000000000 all end
                    // here.
                    throw new AppException("Valor inválido.");
                }
            }
        }
        else if(comboBox.getSelectedIndex() > 0) {
            // Any entry after the first, such as "10000", is parsed directly to 10000.
            maxElements = Integer.valueOf(comboBox.getSelectedItem().toString());
        }
        return maxElements;
    }

}
