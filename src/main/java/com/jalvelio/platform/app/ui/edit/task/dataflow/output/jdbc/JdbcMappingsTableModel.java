/*
 * Shows the field mappings of a JDBC data output as five-column table rows: the input field, a
 * fixed arrow, the target table field name and that field's type. Every call reads the live list
 * from getFieldMappings(), so the row count and cell values follow the output's list with no copy
 * kept here. Only the input field column can be edited; its choices come from the mapping's
 * possible field values, and the chosen Field is written back into the mapping. The move and
 * remove methods change the underlying list first and then fire table events so the view repaints.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

public class JdbcMappingsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {
    private JdbcDataOutput jdbcDataOutput;
    private String[] columnNames = {"", "Campo de Entrada", "", "Campo da Tabela", "Tipo do Campo"};

    public JdbcMappingsTableModel(JdbcDataOutput jdbcDataOutput) {
        this.jdbcDataOutput = jdbcDataOutput;
    }

    @Override
    public int getRowCount() {
        return jdbcDataOutput.getFieldMappings().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Columns 1 and 3 are reported as identifiable references; every other column, including the
     * type column 4, is reported as text.
     */
    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 1 || column == 3) {
            return PropertyType.IDENTIFIABLE_REFERENCE;
        } else if (column == 4) {
            return PropertyType.TEXT;
        } else {
            return PropertyType.TEXT;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            return jdbcDataOutput.getFieldMappings().get(rowIndex).getField();
        } else if (columnIndex == 2) {
            // Column 2 is a constant separator that no mapping backs; column 0 falls through to
            // null.
            return "->";
        } else if (columnIndex == 3) {
            return jdbcDataOutput.getFieldMappings().get(rowIndex).getTableFieldName();
        } else if (columnIndex == 4) {
            return jdbcDataOutput.getFieldMappings().get(rowIndex).getTableFieldType();
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            jdbcDataOutput.getFieldMappings().get(rowIndex).setField((Field) aValue);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    @Override
    public List getCellPossibleValues(int row, int column) {
        if (column == 1) {
            return jdbcDataOutput.getFieldMappings().get(row).getPossibleFieldValues();
        } else {
            return null;
        }
    }

    @Override
    public Color getCellTextColor(int row, int column) {
        // Validity is checked per row, so every cell of an invalid mapping turns red, not just the
        // offending column.
        return jdbcDataOutput.getFieldMappings().get(row).isValid() ? Color.BLACK : Color.RED;
    }

    /**
     * Reordering goes through the output's children list; a non-negative result means the move
     * happened, and rows newIndex and newIndex + 1 are repainted. For example, moving index 3 up
     * returns 2 and updates rows 2 to 3. A negative result fires no event and is passed back to
     * the caller.
     */
    public int moveMappingUp(int index) {
        int newIndex = jdbcDataOutput.getChildren().moveUp(jdbcDataOutput.getFieldMappings().get(index));
        if (newIndex >= 0) {
            fireTableRowsUpdated(newIndex, newIndex + 1);
        }

        return newIndex;
    }

    /**
     * Mirrors moveMappingUp: moving index 2 down returns 3 and updates rows 2 to 3; a negative
     * result fires nothing.
     */
    public int moveMappingDown(int index) {
        int newIndex = jdbcDataOutput.getChildren().moveDown(jdbcDataOutput.getFieldMappings().get(index));
        if (newIndex >= 0) {
            fireTableRowsUpdated(newIndex - 1, newIndex);
        }

        return newIndex;
    }

    public void removeMappings(int[] indices) {
        // Removing from the end of the array backwards keeps earlier positions valid when the
        // indices are ascending; for [1, 3], row 3 goes first and row 1 still names the same
        // mapping.
        for (int i = indices.length - 1; i >= 0; i--) {
            jdbcDataOutput.getFieldMappings().remove(indices[i]);
        }

        fireTableDataChanged();
    }
}
