/*
 * Tracks the smallest value after truncation to long, and returns null before any input.
 */
package com.jalvelio.platform.runtime.evaluator;

public class LongMinEvaluator extends NumberEvaluator {

    private boolean processed;
    private long result;

    public LongMinEvaluator() {
        super();
        processed = false;
        result = 0l;
    }

    public void processValue(Number value) {
        long longValue = value.longValue();
        // The first value seeds result so the initial 0 never wins. For example, 4 and 9 give 4,
        // and 2.9 counts as 2.
        if (!processed) {
            result = longValue;
            processed = true;
        }
        else {
            if (longValue < result) {
                result = longValue;
            }
        }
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
