package com.jalvelio.platform.app.ui.util.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A specialized table with extended functionality.
 *
 */
public class AdvancedTable extends JTable {
    
    
    /**
     * Creates a AdvancedTable object.
     */
    public AdvancedTable(){
        super();
    }

    
    /**
     * Creates an instance.
     * 
     * @param tableModel
     */
    public AdvancedTable( TableModel tableModel ){
        super( tableModel );
    }
    
    
    /**
     * Scrolls to a specified cell.
     * 
     * @param rowIndex
     * @param columnIndex 
     */
    public void scrollCellToVisible( int rowIndex, int columnIndex ){
        // Passing true includes the intercell spacing in the rectangle, so the whole cell, borders
        // included, is scrolled into view.
        this.scrollRectToVisible( this.getCellRect( rowIndex, columnIndex, true ) );
    }
    
}
