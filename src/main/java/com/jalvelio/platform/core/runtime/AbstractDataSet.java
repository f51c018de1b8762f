package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Field;

public abstract class AbstractDataSet extends AbstractData implements DataSet {
	
    /**
     * Starts true. Subclasses must clear it once next() reaches data, or checkBeforeFirst keeps
     * throwing.
     */
    private boolean beforeFirst = true;
    
	@Override
	public boolean isBeforeFirst() {
        return beforeFirst;
    }

    protected void setBeforeFirst(boolean beforeFirst) {
        this.beforeFirst = beforeFirst;
    }

    /**
     * Check if the current data set is before the first data.
     * 
     * @exception IllegalStateException
     *            If the data set is before the first data.
     */
    protected void checkBeforeFirst() throws IllegalStateException {
        // Guards reads and writes of the current data before the first call to next().
        if (beforeFirst) {
            throw new IllegalStateException(
                    "The data set is before the first data. Call next() to move it to the first data.");
        }
    }
    
    protected abstract boolean hasFieldOnAnyKey(Field field);

}
