/*
 * Presents a SqlCommandResult as a read-only Swing table. The column count and headers come from
 * its column list, and each cell comes from its value at that row and column. Edits are refused by
 * the inherited AbstractTableModel defaults.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SqlCommandResultSetTableModel extends AbstractTableModel implements TableModel {

    private SqlCommandResult result;

    public SqlCommandResultSetTableModel(SqlCommandResult result) {
        this.result = result;
    }

    public int getColumnCount() {
        return result.getColumns().size();
    }

    public int getRowCount() {
        return result.getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return result.getValue(rowIndex, columnIndex);
    }

    @Override
    public String getColumnName(int column) {
        return result.getColumns().get(column).getName();
    }

}
