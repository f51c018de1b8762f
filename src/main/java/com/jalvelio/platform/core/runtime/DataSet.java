package com.jalvelio.platform.core.runtime;

/**
 * 
 * The DataSet class represents a set of data, each one with its field values,
 * that can be navigated.
 * 
 */
public interface DataSet extends Data {

    /**
     * Indicate what this data set is before the first data.  
     */
    boolean isBeforeFirst();

    /**
     * Move the data set from before first to the next available data if any.
     * 
     * @return If the current data is valid.
     */
    boolean next();
    
    /**
     * Resets navigation so that next() starts again from the first data.
     */
    void moveToBeforeFirst() throws UnsupportedOperationException;
    
    /**
     * Positions on the data with the given key. It may be unsupported for some data sets.
     */
    void moveTo(Object keyValue) throws UnsupportedOperationException;

    /**
     * Clears only the current data, unlike clear().
     */
    void clearCurrent() throws UnsupportedOperationException;
	
}
