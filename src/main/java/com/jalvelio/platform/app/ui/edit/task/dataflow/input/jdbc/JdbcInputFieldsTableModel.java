/*
 * Table model with one row per input field of the node and three columns: name, column type name
 * and field type. It reads getInputFields on every call and keeps no copy, so the rows follow the
 * live list. Every cell is reported as TEXT.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcInputField;
import com.jalvelio.platform.util.PropertyType;

class JdbcInputFieldsTableModel extends AbstractPropertyTableModel implements PropertyTableModel {

    private String[] columnNames = new String[]{"Nome", "Tipo da Coluna", "Tipo do Campo"};
    private JdbcDataInput jdbcDataInput;

    public JdbcInputFieldsTableModel(JdbcDataInput jdbcDataInput) {
        this.jdbcDataInput = jdbcDataInput;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return jdbcDataInput.getInputFields().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every element of the list must be a JdbcInputField, or this cast fails.
        JdbcInputField inputField = (JdbcInputField) jdbcDataInput.getInputFields().get(rowIndex);

        if (columnIndex == 0)
            return inputField.getName();
        else
            if (columnIndex == 1)
                return inputField.getColumnTypeName();
            else
                if (columnIndex == 2)
                    return inputField.getFieldType();

        // Reached only for a column index outside 0 to 2.
        return null;
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        return PropertyType.TEXT;
    }

}
