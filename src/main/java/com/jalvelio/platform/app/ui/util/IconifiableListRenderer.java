package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.icon.Iconifiable;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Exibe itens de lista com o ícone pequeno dos itens {@link Iconifiable} e o texto do item.
 * Um item nulo é exibido em branco.
 */
public class IconifiableListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value == null) {
            // A space keeps the row at its normal height.
            label.setText(" ");
        }
        label.setIcon(value instanceof Iconifiable ? ((Iconifiable) value).getIcon(IconType.SMALL) : null);
        return label;
    }
}
