/*
 * Sorts and filters rows of a CachedFieldValuesTableModel while reading comparison values through
 * a per-sorter cache filled one data page at a time. Sorting runs inside an ActivityDialog as a
 * cancellable activity. A cache is allocated in fireSortOrderChanged and released when the
 * activity ends, and setRowFilter allocates and releases one around filtering. The model wrapper
 * reads values only through that cache, so sorting or filtering must happen while a cache is
 * allocated.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;

import java.text.Collator;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableStringConverter;

public class CachedFieldValuesRowSorter extends CancellableRowSorter<CachedFieldValuesTableModel, Integer> {
    
    private static final int ROW_VALUES_CACHE_SIZE = 500000;
    private static final Logger logger = Logger.getLogger( CachedFieldValuesRowSorter.class.getName() );

    
    /**
     * Casts its first argument to Comparable and uses its natural order.
     */
    private static final Comparator COMPARABLE_COMPARATOR = new ComparableComparator();

    private CacheProvider cacheProvider;
    // eclipse-format: off
    private CachedFieldValuesTableModel tableModel;
    private TableStringConverter stringConverter;
    // eclipse-format: on
    
    
    public CachedFieldValuesRowSorter( CachedFieldValuesTableModel _model, CacheProvider _cacheProvider ) {
        super();
        // Assigning the model also installs a fresh wrapper, which starts with no cache.
        setModel( _model );
        this.cacheProvider = _cacheProvider;
    }
    

    public void setModel( CachedFieldValuesTableModel _model ) {
        this.tableModel = _model;
        setModelWrapper( new CachedFieldValuesRowSorterModelWrapper() );
    }

    public void setStringConverter( TableStringConverter _stringConverter ) {
        this.stringConverter = _stringConverter;
    }

    public TableStringConverter getStringConverter() {
        return stringConverter;
    }


    /**
     * A comparator set explicitly for the column wins. Otherwise String columns use a Collator,
     * other Comparable columns their natural order, and any remaining class falls back to a
     * Collator that compares string forms (see useToString).
     */
    @Override
    public Comparator<?> getComparator( int _column ) {
        Comparator comparator = super.getComparator( _column );
        if( comparator != null ) return comparator;

        // eclipse-format: off
        Class columnClass = getModel().getColumnClass( _column );
        // eclipse-format: on
        if( columnClass == String.class )
            return Collator.getInstance();
        else if( Comparable.class.isAssignableFrom( columnClass ) )
            return COMPARABLE_COMPARATOR;

        return Collator.getInstance();
    }
    
    /**
     * Mirrors getComparator: values become strings only when no comparator is set and the column
     * class is neither String nor Comparable, matching the Collator fallback.
     */
    @Override
    protected boolean useToString( int _column ) {
        Comparator comparator = super.getComparator( _column );
        if( comparator != null ) return false;

        // eclipse-format: off
        Class columnClass = getModel().getColumnClass( _column );
        // eclipse-format: on
        if( columnClass == String.class )
            return false;
        else if( Comparable.class.isAssignableFrom( columnClass ) )
            return false;
        return true;
    }
    
    
    /**
     * Exposes the table model to the sorter. Its rowValuesCache is null except between allocCache
     * and releaseCache.
     */
    private class CachedFieldValuesRowSorterModelWrapper extends ModelWrapper<CachedFieldValuesTableModel, Integer> {
        private ObjectCache rowValuesCache;
        
        @Override
        public CachedFieldValuesTableModel getModel() {
            return CachedFieldValuesRowSorter.this.tableModel;
        }

        @Override
        public int getColumnCount() {
            // With no model the wrapper reports zero columns, and zero rows below.
            return CachedFieldValuesRowSorter.this.tableModel == null ? 0 : CachedFieldValuesRowSorter.this.tableModel
                .getColumnCount();
        }

        @Override
        public int getRowCount() {
            return CachedFieldValuesRowSorter.this.tableModel == null ? 0 : CachedFieldValuesRowSorter.this.tableModel
                .getRowCount();
        }
        
        
        private void allocCache() {
            this.rowValuesCache = cacheProvider.allocObjectCache( ObjectCacheType.SMALL );
        }
        
        private void releaseCache(){
            cacheProvider.releaseCache( this.rowValuesCache );
            this.rowValuesCache = null;
        }

        
        /**
         * Only sort-key columns are cached. Each cached row holds an array with one value per sort
         * key, in sort-key order. Example: sort keys on columns 3 then 1, and row 42 in a page
         * spanning rows 40 to 59, cache rows 40 to 59 as [col 3, col 1]; getValueAt(42, 1) matches
         * key index 1 and returns values[1].
         */
        @Override
        public Object getValueAt( int row, int column ) {
            // Loads the sort key values of the whole data page containing the row
            if( !this.rowValuesCache.contains( row ) ) {
                CachedFieldValuesTableModel.DataPage dataPage = tableModel.getDataPage( row );
                for( int iRowIndex = dataPage.getFirstRowIndex(); iRowIndex <= dataPage.getLastRowIndex(); iRowIndex++ ) {
                    Object[] values = new Object[CachedFieldValuesRowSorter.this.getSortKeys().size()];
                    for( int iSortKey = 0; iSortKey < CachedFieldValuesRowSorter.this.getSortKeys().size(); iSortKey++ ) {
                        RowSorter.SortKey sortKey = CachedFieldValuesRowSorter.this.getSortKeys().get( iSortKey );
                        Object value = tableModel.getValueAt( iRowIndex, sortKey.getColumn() );
                        values[iSortKey] = value;
                    }
                    this.rowValuesCache.put( iRowIndex, values );
                }
            }
            
            // Searched from the last sort key back. A column that is not a sort key is not cached
            // and ends in the exception below.
            for( int i = CachedFieldValuesRowSorter.this.getSortKeys().size() - 1; i >= 0; i-- ) {
                RowSorter.SortKey sortKey = CachedFieldValuesRowSorter.this.getSortKeys().get( i );
                if( sortKey.getColumn() == column ) {
                    Object[] values = (Object[]) this.rowValuesCache.get( row );
                    return values[i];
                }
            }
            throw new java.lang.RuntimeException( "Column value not found in cache." );
        }
        
        /**
         * The identifier is the model row index, which CachedFieldValuesRowFilter passes to
         * getFieldValue.
         */
        @Override
        public Integer getIdentifier( int index ) {
            return index;
        }
    }    
    
    private static class ComparableComparator implements Comparator {

        public int compare( Object _o1, Object _o2 ) {
            return ((Comparable) _o1).compareTo( _o2 );
        }

    }
    
    
    private class SortActivityRunnable implements ActivityRunnable{

        private final int column;
        private Exception error;
        
        public SortActivityRunnable( int _column ) {
            this.column = _column;
        }
        
        public String getStatusText() {
            return "Ordenando...";
        }

        public Exception getError() {
            return error;
        }

        public void run() {
            try{
                // Calls the superclass toggle directly, because the overridden toggleSortOrder
                // would open another dialog.
                CachedFieldValuesRowSorter.super.toggleSortOrder( this.column );
            }catch(Exception ex){
                // Errors are kept rather than thrown so toggleSortOrder can rethrow them once the
                // dialog has run.
                this.error = ex;
            }finally{
                // The cache is released even after an error or cancel. A failure here is only
                // logged, so it cannot hide a sort error.
                try{
                    ((CachedFieldValuesRowSorterModelWrapper) CachedFieldValuesRowSorter.this.getModelWrapper()).releaseCache();
                }catch(Exception ex){
                    CachedFieldValuesRowSorter.logger.log( Level.SEVERE, "Error releasing cache.", ex );
                }
            }   
        }

        public boolean isCancellable() {
            return true;
        }

        public void cancel() {
            CachedFieldValuesRowSorter.this.cancelSort();
        }
        
    }

    @Override
    public void toggleSortOrder( int column ) {
        ActivityDialog activityDialog = new ActivityDialog( null );
        SortActivityRunnable activityRunnable = new SortActivityRunnable( column );
        // The stored error is checked after run returns and rethrown wrapped in a
        // RuntimeException.
        activityDialog.run( activityRunnable );

        if( activityRunnable.getError() != null )
            throw new java.lang.RuntimeException( "Erro na ordenação.", activityRunnable.getError() );
    }

    @Override
    public void setRowFilter( RowFilter<? super CachedFieldValuesTableModel, ? super Integer> filter ) {
        ((CachedFieldValuesRowSorterModelWrapper) this.getModelWrapper()).allocCache();
        try{
            super.setRowFilter( filter );
        }finally{
            ((CachedFieldValuesRowSorterModelWrapper) this.getModelWrapper()).releaseCache();
        }
    }

    @Override
    protected void fireSortOrderChanged() {
        // The cache is released by the sort activity once sorting ends
        ((CachedFieldValuesRowSorterModelWrapper) this.getModelWrapper()).allocCache();
        
        // Listener notification is queued on the event dispatch thread instead of being sent at
        // once.
        SwingUtilities.invokeLater( new Runnable(){
            public void run() {
                CachedFieldValuesRowSorter.super.fireSortOrderChanged();
            }
        } );
    }

}
