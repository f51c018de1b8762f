/*
 * Truncates each value to long before adding, then divides as doubles. So 1 and 2 give 1.5, 2.7
 * counts as 2, and an empty input gives null.
 */
package com.jalvelio.platform.runtime.evaluator;

public class LongAvgEvaluator extends NumberEvaluator {

    private long count;
    private long sum;

    public LongAvgEvaluator() {
        super();
        this.count = 0l;
        this.sum = 0;
    }

    public void processValue(Number value) {
        count++;
        sum += value.longValue();
    }

    public Number getResult() {
        if (count > 0l) {
            return new Double((double) sum / (double) count);
        }
        else {
            return null;
        }
    }
}
