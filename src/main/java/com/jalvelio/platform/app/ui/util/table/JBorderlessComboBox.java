/*
 * A combo box with an empty border, and the border is reapplied after every look-and-feel change.
 */
package com.jalvelio.platform.app.ui.util.table;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * Caixa de combinação sem borda, para edição dentro de células.
 */
public class JBorderlessComboBox extends JComboBox {

    public JBorderlessComboBox() {
        super();
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // A troca de aparência reinstala a borda.
        setBorder(BorderFactory.createEmptyBorder());
    }

}
