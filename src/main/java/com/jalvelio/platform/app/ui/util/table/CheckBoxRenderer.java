/*
 * One check box is reused as the renderer for every cell and recoloured on each call to match the
 * table's selection or normal colours. It is ticked when the value is Boolean.TRUE or the exact
 * String "true".
 */
package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderizador de células de marcação. Marca quando o valor é Boolean.TRUE ou o texto "true", como
 * o editor de propriedades.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxRenderer() {
        setHorizontalAlignment(SwingConstants.LEFT);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Strings such as "TRUE" or "True" stay unticked, because the text comparison is exact and
        // case-sensitive.
        setSelected(Boolean.TRUE.equals(value) || "true".equals(value));
        return this;
    }

}
