/*
 * Keeps three running totals, each starting at zero: input records, output records and output
 * elements; callers add one or a batch size, and the getters read the current sum.
 */
package com.jalvelio.platform.runtime.task.dataflow;

/**
 * <p>
 * Classe para contadores de fluxo de dados.
 * </p>
 */
public class DataFlowCounter {

    private long inputDataCount;
    private long outputDataCount;
    private long elementOutputDataCount;

    public void increaseInputDataCount() {
        inputDataCount++;
    }

    /**
     * The int count is widened to long before adding, so a total of 10 plus a count of 5 gives 15.
     */
    public void increaseInputDataCount(int count) {
        inputDataCount += count;
    }

    public void increaseOutputDataCount() {
        outputDataCount++;
    }

    public void increaseOutputDataCount(int count) {
        outputDataCount += count;
    }

    /**
     * Unlike the other two totals, this one has no batch variant and grows only by one per call.
     */
    public void increaseElementOutputDataCount() {
        elementOutputDataCount++;
    }

    public long getInputDataCount() {
        return inputDataCount;
    }

    public long getOutputDataCount() {
        return outputDataCount;
    }

    public long getElementOutputDataCount() {
        return elementOutputDataCount;
    }
}
