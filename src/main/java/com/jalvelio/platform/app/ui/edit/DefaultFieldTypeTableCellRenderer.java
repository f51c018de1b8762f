/*
 * Table cell renderer that formats each value according to the FieldType of its model column. The
 * list of types is indexed by model column.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.FieldType;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer que formata cada coluna de acordo com o FieldType da coluna do modelo.
 */
public class DefaultFieldTypeTableCellRenderer extends DefaultTableCellRenderer {

    private List<FieldType> fieldTypes;

    public DefaultFieldTypeTableCellRenderer(List<FieldType> fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call sets colours, font and border for selection and focus; only the text
        // and alignment are replaced afterwards.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Os tipos estão na ordem das colunas do modelo
        FieldType fieldType = fieldTypes.get(table.convertColumnIndexToModel(column));

        setText(FieldValueFormatter.getText(fieldType, value));
        setHorizontalAlignment(FieldValueFormatter.getHorizontalAlignament(fieldType));

        return this;
    }
}
