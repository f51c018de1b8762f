/*
 * Tracks the largest value after truncation to long, and returns null before any input.
 */
package com.jalvelio.platform.runtime.evaluator;

public class LongMaxEvaluator extends NumberEvaluator {

    private boolean processed;
    private long result;

    public LongMaxEvaluator() {
        super();
        processed = false;
        result = 0l;
    }

    public void processValue(Number value) {
        // The long argument matches the private overload exactly, so this call forwards to it
        // instead of recursing into the Number version.
        processValue(value.longValue());
    }

    private void processValue(long longValue) {
        if (!processed) {
            result = longValue;
            processed = true;
        }
        else {
            if (longValue > result) {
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
