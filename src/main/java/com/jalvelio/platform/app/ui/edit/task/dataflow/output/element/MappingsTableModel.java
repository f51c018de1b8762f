/*
 * Presents an element data output's mapping list as four table columns: a blank column, the input
 * field, an arrow and the element field. Each row is read straight from the output's mappings, so
 * the row count follows that list. Only the input field can be edited, and it is chosen from the
 * mapping's possible values.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.element;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

class MappingsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

    private ElementDataOutput elementDataOutput;
    private String[] columnNames = new String[]{"", "Campo de Entrada", "", "Campo da Entidade"};

    public MappingsTableModel(ElementDataOutput elementDataWrite) {
        this.elementDataOutput = elementDataWrite;
    }

    @Override
    public int getRowCount() {
        return elementDataOutput.getMappings().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        // Columns 1 and 3 hold field references and are typed as identifiable references; the rest
        // are typed as text.
        if (column == 1 || column == 3) {
            return PropertyType.IDENTIFIABLE_REFERENCE;
        }
        return PropertyType.TEXT;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            return elementDataOutput.getMappings().get(rowIndex).getField();
        } else if (columnIndex == 2) {
            return "->";
        } else if (columnIndex == 3) {
            return elementDataOutput.getMappings().get(rowIndex).getElementField();
        }
        // Column 0 has no value.
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            elementDataOutput.getMappings().get(rowIndex).setField((Field) aValue);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The element field in column 3 is set only when a mapping is added, so it is read-only
        // here.
        return columnIndex == 1;
    }

    @Override
    public List getCellPossibleValues(int row, int column) {
        if (column == 1) {
            return elementDataOutput.getMappings().get(row).getPossibleFieldValues();
        }
        return null;
    }

    @Override
    public Color getCellTextColor(int row, int column) {
        // The whole row turns red when its mapping is not valid.
        if (elementDataOutput.getMappings().get(row).isValid()) {
            return Color.BLACK;
        }
        return Color.RED;
    }

    public int moveMappingUp(int index) {
        int newIndex = elementDataOutput.getChildren().moveUp(elementDataOutput.getMappings().get(index));
        if (newIndex >= 0) {
            // The mapping now at newIndex and the one it passed at newIndex + 1 are repainted; for
            // example, moving row 4 up to row 3 repaints rows 3 to 4.
            fireTableRowsUpdated(newIndex, newIndex + 1);
        }
        return newIndex;
    }

    public int moveMappingDown(int index) {
        int newIndex = elementDataOutput.getChildren().moveDown(elementDataOutput.getMappings().get(index));
        if (newIndex >= 0) {
            // Moving down puts the mapping below the one it passed, so rows newIndex - 1 to
            // newIndex are repainted; for example, moving row 2 down to row 3 repaints rows 2 to
            // 3.
            fireTableRowsUpdated(newIndex - 1, newIndex);
        }
        return newIndex;
    }

    public void removeMappings(int[] indices) {
        // Removes from the last index down so that earlier removals do not shift the rows still to
        // be removed; JTable gives selected rows in ascending order, so selecting rows 1 and 3
        // removes 3 and then 1.
        for (int i = indices.length - 1; i >= 0; i--) {
            elementDataOutput.getMappings().remove(indices[i]);
        }
        fireTableDataChanged();
    }
}
