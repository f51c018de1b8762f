/*
 * Decides whether a table row passes a filter by copying every field value of that row from the
 * model into one reusable MemoryData and letting the FilterManager evaluate it.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.lang.FilterManager;

import javax.swing.RowFilter;

public class CachedFieldValuesRowFilter extends RowFilter<CachedFieldValuesTableModel, Integer> {
    
    private final MemoryData data;
    private final FilterManager<Filter> filterManager;
    
    public CachedFieldValuesRowFilter( FilterManager<Filter> _filterManager ) {
        this.filterManager = _filterManager;
        // A single MemoryData is reused for every row, so one filter instance holds one row's
        // values at a time.
        this.data = new MemoryData();
    }

    public boolean include( Entry<? extends CachedFieldValuesTableModel, ? extends Integer> entry ) {
        // Cleared first so values left from the previously tested row never reach the evaluation.
        this.data.clear();
        for( int i = 0; i < entry.getModel().getFields().size() ; i++ ) {
            Field field = entry.getModel().getFields().get( i );
            // The entry identifier is used as the model row index.
            Object value = entry.getModel().getFieldValue( 
                entry.getIdentifier(), i );
            this.data.setFieldValue( field, value );
        }
        return filterManager.evaluate( this.data );
    }
    
}
