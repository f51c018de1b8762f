/*
 * Adds values truncated to long. The processed flag lets an empty input return null, while values
 * that total zero, such as 5 and -5, return 0.
 */
package com.jalvelio.platform.runtime.evaluator;

public class LongSumEvaluator extends NumberEvaluator {

    private boolean processed;
    private long result;

    public LongSumEvaluator() {
        super();
        processed = false;
        result = 0;
    }

    public void processValue(Number value) {
        processed = true;
        result += value.longValue();
    }

    public Number getResult() {
        if (processed) {
            return result;
        }
        else {
            return null;
        }
    }
}
