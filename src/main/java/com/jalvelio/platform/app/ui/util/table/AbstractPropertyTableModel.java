/*
 * Provides default answers to the per-cell property queries of PropertyTableModel on top of a
 * Swing AbstractTableModel, leaving only the cell property type abstract, so subclasses override
 * just the cells that differ.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractPropertyTableModel extends AbstractTableModel implements PropertyTableModel{
   
    /**
     * An InvalidPropertyValueException is shown as a warning with only its message; any other
     * exception is shown as an error dialog with a generic message and the exception itself, both
     * without a parent component.
     */
    protected void showError( Exception _error ) {
        if( _error instanceof InvalidPropertyValueException )
            GuiHelper.showWarning( null, _error.getMessage() );
        else GuiHelper.showError( null, "Erro no preenchimento do valor.", _error );
    }
    
    @Override
    public List getCellPossibleValues( int rowIndex, int columnIndex ) {
        // By default no cell offers a list of values; the returned shared empty list must not be
        // modified by callers.
        return Collections.EMPTY_LIST;
    }
    
    @Override
    public abstract PropertyType getCellPropertyType( int rowIndex, int columnIndex );
    
    @Override
    public Color getCellTextColor( int rowIndex, int columnIndex ) {
        return Color.BLACK;
    }

    @Override
    public boolean isCellPropertyRequired( int rowIndex, int columnIndex ) {
        // Every cell counts as required unless a subclass overrides this.
        return true;
    }
    
    @Override
    public Icon getCellIcon(int rowIndex, int columnIndex) {
        return null;
    }
    
    @Override
    public boolean isCellTextBold( int rowIndex, int columnIndex ) {
        return false;
    }
    
    @Override
    public ListCellRenderer getCellPossibleValuesListRenderer( int _rowIndex, int _columnIndex ) {
        // Returns null by default, so no list renderer is supplied for possible values.
        return null;
    }
    
}
