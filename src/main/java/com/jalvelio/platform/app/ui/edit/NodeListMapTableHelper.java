/*
 * Static handlers that apply remove, move-up and move-down actions to the selected rows of a table
 * backed by a node list-map model. Each handler first stops any cell edit in progress, warns when
 * nothing is selected, and reports any exception in an error dialog. The move handlers then
 * reselect the moved rows and scroll to them.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;

public class NodeListMapTableHelper {

    private NodeListMapTableHelper() {
        // NOOP
    }

    public static void removeSelectedItems(PropertyTable table, NodeListMapPropertyTableModel tableModel) {
        try {
            // Ending the edit first applies a pending cell value before rows are removed or
            // shifted.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            if (table.getSelectedRow() >= 0) {
                if (GuiHelper.showConfirmation(table, AppUiBundle.MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS)) {
                    tableModel.removeItems(table.getSelectedRows());
                }
            } else {
                GuiHelper.showWarning(table, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            }
        } catch (Exception ex) {
            GuiHelper.showError(table, AppUiBundle.MESSAGE_ERROR_REMOVING_ITMES, ex);
        }
    }

    public static void moveSelectedItemsUp(PropertyTable table, NodeListMapPropertyTableModel tableModel) {
        try {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            if (table.getSelectedRow() >= 0) {
                // The selection is saved before the move so it can be rebuilt one row higher; rows
                // {2, 4} become {1, 3} and the view scrolls to 1.
                int[] indices = table.getSelectedRows();
                if (tableModel.moveItemsUp(table.getSelectedRows())) {
                    table.clearSelection();
                    // Starts at the last row so that the minimum ends at the topmost new row.
                    int firstIndex = table.getRowCount() - 1;
                    for (int i = 0; i < indices.length; i++) {
                        int newIndex = indices[i] - 1;
                        table.addRowSelectionInterval(newIndex, newIndex);
                        firstIndex = Math.min(firstIndex, newIndex);
                    }
                    table.scrollCellToVisible(firstIndex, firstIndex);
                }
            } else {
                GuiHelper.showWarning(table, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            }
        } catch (Exception ex) {
            GuiHelper.showError(table, AppUiBundle.MESSAGE_ERROR_MOVING_ITMES_UP, ex);
        }
    }

    public static void moveSelectedItemsDown(PropertyTable table, NodeListMapPropertyTableModel tableModel) {
        try {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            if (table.getSelectedRow() >= 0) {
                int[] indices = table.getSelectedRows();
                // Selection and scrolling change only when the model reports that the move
                // happened; rows {1, 3} become {2, 4} and the view scrolls to 4.
                if (tableModel.moveItemsDown(table.getSelectedRows())) {
                    int lastIndex = 0;
                    table.clearSelection();
                    for (int i = 0; i < indices.length; i++) {
                        int newIndex = indices[i] + 1;
                        table.addRowSelectionInterval(newIndex, newIndex);
                        lastIndex = Math.max(lastIndex, newIndex);
                    }
                    table.scrollCellToVisible(lastIndex, lastIndex);
                }
            } else {
                GuiHelper.showWarning(table, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            }
        } catch (Exception ex) {
            GuiHelper.showError(table, AppUiBundle.MESSAGE_ERROR_MOVING_ITMES_DOWN, ex);
        }
    }
}
