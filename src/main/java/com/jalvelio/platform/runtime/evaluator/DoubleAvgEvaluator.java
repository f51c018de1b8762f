/*
 * Averages values as doubles. For example, 1, 2 and 4 give 7/3 ≈ 2.333, and when nothing was
 * processed the result is null, which also avoids dividing by zero.
 */
package com.jalvelio.platform.runtime.evaluator;

public class DoubleAvgEvaluator extends NumberEvaluator {

    private long count;
    private double sum;

    public DoubleAvgEvaluator() {
        super();
        this.count = 0;
        this.sum = 0.0d;
    }

    public void processValue(Number value) {
        count++;
        sum += value.doubleValue();
    }

    public Number getResult() {
        if (count > 0l) {
            return new Double(sum / (double) count);
        }
        else {
            return null;
        }
    }
}
