/*
 * Table model for the column selector. It has one row per SqlColumn: column 0 is a Boolean tick
 * flag edited in place, and column 1 is the read-only column name. The flags live in a boolean
 * array that runs parallel to the list and is sized once in the constructor, so the list must not
 * change length afterwards. getSelectedColumns walks the list and the flags together and returns
 * the ticked columns in list order.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class JdbcColumnSelectorTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {
    private List<SqlColumn> columnList;
    private boolean [] columnsSelectedFlag;

    public JdbcColumnSelectorTableModel(List<SqlColumn> columnNamesList) {
        columnList = columnNamesList;
        // Java initialises every flag to false, so no column is selected until the user ticks it.
        columnsSelectedFlag = new boolean[columnList.size()];
    }

    @Override
    public int getRowCount() {
        return columnList.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return columnsSelectedFlag[rowIndex];
        else if (columnIndex == 1) {
            return columnList.get(rowIndex).getName();
        }
        // Columns other than 0 and 1 have no value.
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            columnsSelectedFlag[rowIndex] = (Boolean) aValue;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 1)
            return "Coluna";
        // The tick column has an empty header.
        return "";
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 0)
            return PropertyType.FLAG;
        else if (column == 1)
            return PropertyType.TEXT;
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 0;
    }

    public boolean[] getColumnsSelectedFlag() {
        return columnsSelectedFlag;
    }

    public List<SqlColumn> getSelectedColumns() {
        List<SqlColumn> selectedColumns = new ArrayList<SqlColumn>();
        // For example, columns [ID, NAME, AGE] with flags [true, false, true] give [ID, AGE].
        for (int i = 0; i < columnList.size(); i++) {
            if (columnsSelectedFlag[i])
                selectedColumns.add(columnList.get(i));
        }
        return selectedColumns;
    }

}
