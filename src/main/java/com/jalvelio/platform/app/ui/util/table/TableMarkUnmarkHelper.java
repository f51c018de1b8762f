/*
 * Sets a Boolean column of a JTable's model to true or false, either for every row or for the
 * selected rows, and then calls the table's tableChanged so the affected rows repaint.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiHelper;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class TableMarkUnmarkHelper {
    private JTable table;
    private int columnIndex;

    public TableMarkUnmarkHelper(JTable table, int columnIndex) {
        if (table == null) {
            throw new IllegalArgumentException("Table cannot be null.");
        }
        this.table = table;
        this.columnIndex = columnIndex;
    }

    public void markAll() {
        // Row indexes here go to the model unconverted, unlike toggleSelected, which maps view
        // rows to model rows.
        for (int row = 0; row < table.getRowCount(); row++) {
            table.getModel().setValueAt(Boolean.TRUE, row, columnIndex);
        }
        fireTableRowsChanged();
    }

    public void markNone() {
        for (int row = 0; row < table.getRowCount(); row++) {
            table.getModel().setValueAt(Boolean.FALSE, row, columnIndex);
        }
        fireTableRowsChanged();
    }

    public void toggleSelected() {
        // Toggling needs at least two selected rows; with fewer, a warning is shown and nothing
        // changes.
        if (table.getSelectedRowCount() <= 1) {
            GuiHelper.showWarning(
                    table,
                    AppUiBundle.getString("TableMarkUnmarkHelper_MESSAGE_SELECT_MULTIPLE_ITEMS")
            );
            return;
        }
        // If any selected row is unmarked, all selected rows are marked, and only when every one
        // is already marked are they all unmarked. For example, true, false, true becomes all
        // true. Each value must be a non-null Boolean for the cast.
        boolean hasUnmarked = false;
        for (int row : table.getSelectedRows()) {
            // Converts the view index to a model index, so the right model row is read and written
            // when the table is sorted or filtered.
            int modelRow = table.convertRowIndexToModel(row);
            if (!(Boolean) table.getModel().getValueAt(modelRow, columnIndex)) {
                hasUnmarked = true;
                break;
            }
        }
        Boolean newValue = (hasUnmarked ? Boolean.TRUE : Boolean.FALSE);
        for (int row : table.getSelectedRows()) {
            int modelRow = table.convertRowIndexToModel(row);
            table.getModel().setValueAt(newValue, modelRow, columnIndex);
            table.tableChanged(new TableModelEvent(table.getModel(), modelRow));
        }
    }

    private void fireTableRowsChanged() {
        // A single event spans rows 0 through rowCount - 1, covering every row written by markAll
        // or markNone.
        table.tableChanged(
                new TableModelEvent(table.getModel(), 0, table.getRowCount() - 1));
    }
}
