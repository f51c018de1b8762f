/*
 * Renders property-table cells. FLAG cells are drawn by a CheckBoxRenderer, and every other cell
 * by one DefaultTableCellRenderer whose icon, bold or plain font and unselected text color come
 * from the PropertyTableModel for each cell. Both renderers are created on first need and reused
 * for all cells, so each call resets the attributes it controls.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.util.PropertyType;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class PropertyTableCellRenderer implements TableCellRenderer {
    private PropertyTableModel propertyTableModel = null;
    private CheckBoxRenderer checkBoxRenderer = null;
    private DefaultTableCellRenderer defaultRenderer = null;
    private Font plainFont = null;
    private Font boldFont = null;

    public PropertyTableCellRenderer(PropertyTableModel propertyTableModel) {
        this.propertyTableModel = propertyTableModel;
        // The fonts are captured from the default renderer on its first use, not here, because
        // that renderer does not exist yet.
        plainFont = null;
        boldFont = null;
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        PropertyType propertyType = propertyTableModel.getCellPropertyType(row, column);
        if (propertyType == PropertyType.FLAG) {
            if (checkBoxRenderer == null) {
                checkBoxRenderer = new CheckBoxRenderer();
                // The same left margin as the editor's check box, so a flag does not shift when
                // editing starts.
                checkBoxRenderer.setMargin(new Insets(0, 3, 0, 0));
            }
            return checkBoxRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            if (defaultRenderer == null) {
                defaultRenderer = new DefaultTableCellRenderer();
                // Running the renderer once before reading its font makes it take the table's
                // font, and the bold variant is then derived from that font.
                defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                plainFont = defaultRenderer.getFont();
                boldFont = plainFont.deriveFont(Font.BOLD);
            } else {
                defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            // Set on every call, so a null icon from the model clears the icon left by the
            // previous cell.
            defaultRenderer.setIcon(propertyTableModel.getCellIcon(row, column));
            if (propertyTableModel.isCellTextBold(row, column)) {
                defaultRenderer.setFont(boldFont);
            } else {
                defaultRenderer.setFont(plainFont);
            }
            // Selected cells keep the selection foreground set by DefaultTableCellRenderer; the
            // model's color applies only to unselected cells.
            if (!isSelected) {
                defaultRenderer.setForeground(propertyTableModel.getCellTextColor(row, column));
            }
            return defaultRenderer;
        }
    }
}
