/*
 * Serializable carrier for one comparison run's outcome: the processed row count, the result data
 * set and any exception, returned from getResult.
 */
package com.jalvelio.platform.runtime.task.deprecated;

import com.jalvelio.platform.core.runtime.MemoryDataSet;

import java.io.Serializable;

public class PictureComparatorResult implements Serializable {
    private int processedCount;
    private MemoryDataSet dataSet;
    private Exception error;
    
    /**
     * The no-argument form starts with a zero count and a null data set and error, which the
     * setters fill afterwards.
     */
    public PictureComparatorResult() {
        this.processedCount = 0;
        this.dataSet = null;
        this.error = null;
    }
    
    public PictureComparatorResult(int processedCount, MemoryDataSet dataSet, Exception error) {
        this.processedCount = processedCount;
        this.dataSet = dataSet;
        this.error = error;
    }

    public MemoryDataSet getDataSet() {
        return dataSet;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void setDataSet(MemoryDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
    
    
}
