/*
 * Adapts a Cleanup's item list to a three-column table. The first column is unlabelled, empty and
 * read-only; the other two are the item's element and its filter, both editable references whose
 * choices come from the item. Rows are positions in the cleanup's item list. Add, remove and move
 * change the cleanup itself and then notify the table.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.Cleanup;
import com.jalvelio.platform.core.node.task.CleanupItem;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

class CleanupItemsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

    private Cleanup cleanup;

    public CleanupItemsTableModel(Cleanup cleanup) {
        this.cleanup = cleanup;
    }

    /**
     * Column 0 reports TEXT even though it never holds a value. Columns 1 and 2 are references
     * chosen from getCellPossibleValues, and any other column gets null.
     */
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 0)
            return PropertyType.TEXT;
        else if ((column == 1)
                || (column == 2))
            return PropertyType.IDENTIFIABLE_REFERENCE;
        else
            return null;
    }

    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0)
            return null;
        else if (column == 1)
            return "Elemento a ser removido";
        else if (column == 2)
            return "Filtro de remoção";
        else
            return null;
    }

    public int getRowCount() {
        return cleanup.getItems().size();
    }

    public List getCellPossibleValues(int row, int column) {
        if (column == 1)
            return cleanup.getItems().get(row).getPossibleElementValues();
        else if (column == 2)
            return cleanup.getItems().get(row).getPossibleFilterValues();
        else
            return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if ((columnIndex == 1)
                || (columnIndex == 2)
                )
            return true;
        else
            return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return null;
        else if (columnIndex == 1)
            return cleanup.getItems().get(rowIndex).getElement();
        else if (columnIndex == 2)
            return cleanup.getItems().get(rowIndex).getFilter();
        else
            return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Edits are written straight into the CleanupItem at that row; column 0 and any other
        // index are ignored.
        if (columnIndex == 1)
            cleanup.getItems().get(rowIndex).setElement((Element) aValue);
        else if (columnIndex == 2)
            cleanup.getItems().get(rowIndex).setFilter((Filter) aValue);
    }

    public CleanupItem addItem() throws AppException {
        try {
            CleanupItem item = new CleanupItem();
            cleanup.getItems().add(item);
            fireTableDataChanged();
            return item;
        } catch (Exception ex) {
            // Any failure while creating or appending the item is wrapped with a user message for
            // the panel's error dialog.
            throw new AppException("Erro na adição do item.", ex);
        }
    }

    public void removeItems(int[] indices) {
        // Indices are removed from last to first, so each removal leaves the lower pending indices
        // in place. With {1, 3}, item 3 goes first and item 1 is still at position 1. This relies
        // on the array being in ascending order, as a JTable's selected rows are.
        for (int i = indices.length - 1; i >= 0; i--)
            cleanup.getItems().remove(indices[i]);
        fireTableDataChanged();
    }

    public int moveItemUp(int index) {
        int newIndex = cleanup.getChildren().moveUp(cleanup.getItems().get(index));
        // Only rows newIndex and newIndex + 1 are refreshed, which are the item's new row and the
        // row it left. Moving row 2 up to 1 refreshes rows 1 and 2.
        if (newIndex >= 0)
            fireTableRowsUpdated(newIndex, newIndex + 1);
        return newIndex;
    }

    public int moveItemDown(int index) {
        int newIndex = cleanup.getChildren().moveDown(cleanup.getItems().get(index));
        // Refreshes the row the item left and its new row: moving row 2 down to 3 refreshes rows 2
        // and 3.
        if (newIndex >= 0)
            fireTableRowsUpdated(newIndex - 1, newIndex);
        return newIndex;
    }

}
