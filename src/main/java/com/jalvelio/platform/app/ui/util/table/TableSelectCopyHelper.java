/*
 * Selection and clipboard actions for a JTable: widening the current selection to whole columns or
 * whole rows, selecting all or none, and copying the selection through an ExcelAdapter. When a
 * column, row or copy action finds nothing selected, it shows a warning on the parent component.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiHelper;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JTable;

public class TableSelectCopyHelper {
    private JTable table;
    /**
     * Stays null unless copying was enabled in the constructor, and copySelection depends on that.
     */
    private ExcelAdapter excelAdapter;
    private Component parentComponent;

    /**
     * The parent component receives the warning dialogs and the wait cursor during a copy.
     */
    public TableSelectCopyHelper(Component parentComponent, JTable table, boolean enableExcelAdapter) {
        this.parentComponent = parentComponent;
        this.table = table;
        if (enableExcelAdapter) {
            excelAdapter = new ExcelAdapter(table);
        }
    }

    public void selectColumn() {
        // The selected columns are read before the selection is changed, so the loop widens the
        // original columns even though each pass alters the selection.
        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns.length > 0) {
            // The first pass replaces the column selection and later passes add to it, so every
            // selected column ends up selected, across all rows.
            for (int i = 0; i < selectedColumns.length; i++) {
                int column = selectedColumns[i];
                if (i == 0) {
                    table.setColumnSelectionInterval(column, column);
                } else {
                    table.addColumnSelectionInterval(column, column);
                }
                // Setting the row range to every row on each pass turns each chosen column into a
                // full-height selection.
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
        } else {
            GuiHelper.showWarning(
                    parentComponent,
                    AppUiBundle.getString("TableSelectCopyHelper_MESSAGE_NO_CELL_SELECTED")
            );
        }
    }

    public void selectRow() {
        // The selected rows are read before the selection is changed, so the loop widens the
        // original rows even though each pass alters the selection.
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length > 0) {
            // The first pass replaces the row selection and later passes add to it, so every
            // selected row ends up selected, across all columns.
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                if (i == 0) {
                    table.setRowSelectionInterval(row, row);
                } else {
                    table.addRowSelectionInterval(row, row);
                }
                // Setting the column range to every column on each pass turns each chosen row into
                // a full-width selection.
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        } else {
            GuiHelper.showWarning(
                    parentComponent,
                    AppUiBundle.getString("TableSelectCopyHelper_MESSAGE_NO_CELL_SELECTED")
            );
        }
    }

    public void selectAll() {
        table.selectAll();
    }

    public void selectNone() {
        table.clearSelection();
    }

    /**
     * Needs at least one selected row. The wait cursor is restored in the finally block even when
     * the copy fails or copying is disabled; in that case the RuntimeException still reaches the
     * caller.
     */
    public void copySelection(boolean includeHeader) {
        if (table.getSelectedRowCount() > 0) {
            parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                if (excelAdapter != null) {
                    excelAdapter.copy(includeHeader);
                } else {
                    throw new RuntimeException("Copy is disabled.");
                }
            } finally {
                parentComponent.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            GuiHelper.showWarning(
                    parentComponent,
                    AppUiBundle.getString("TableSelectCopyHelper_MESSAGE_NO_CELL_SELECTED")
            );
        }
    }
}
