package com.jalvelio.platform.app.ui.util.io;

import com.jalvelio.platform.core.node.FieldType;

import javax.swing.JTable;

/**
 * Abstract implementation {@link ExportData} focuses in the export
 * of JTable data.
 *
 */
public abstract class AbstractTableExportData implements ExportData{
    
    private final JTable table;
    private int row;
    
    /**
     * Creates a new instance.
     * @param table table contains the data.
     */
    public AbstractTableExportData(JTable table) {
        this.table = table;
        // Starts before the first row, so next() must be called before getFieldValue or getRow
        // gives a valid row.
        this.row = -1;
    }
    
    @Override
    public int getFieldCount() {
        return this.table.getColumnCount();
    }

    @Override
    public String getFieldName(int index) {
        return this.table.getColumnName(index);
    }

    @Override
    public Object getFieldValue(int index) {
        return this.table.getValueAt(row, index);
    }

    @Override
    public int getProgress() {
        // Example: 10 rows at row 4 gives (5 / 10) * 100 = 50. The double cast keeps the ratio
        // from truncating to 0.
        return (int) (((double)(this.row + 1) / this.table.getRowCount()) * 100);
    }
    
    /**
     * Returns the table containing the data.
     * 
     * @return the table containing the data.
     */
    public JTable getTable() {
        return this.table;
    }

    @Override
    public boolean next() {
        // Keeps advancing even past the end, so after a false return row equals getRowCount or
        // more.
        this.row++;
        return this.row < this.table.getRowCount();
    }
    
    /**
     * Returns the current row.
     * 
     * @return the current row.
     */
    public int getRow() {
        return this.row;
    }
    
    @Override
    public abstract FieldType getFieldType(int index);

}
