/*
 * Tracks the largest value as a double and returns null until a value arrives.
 */
package com.jalvelio.platform.runtime.evaluator;

public class DoubleMaxEvaluator extends NumberEvaluator {

    private boolean processed;
    private double result;

    public DoubleMaxEvaluator() {
        super();
        processed = false;
        result = 0.0d;
    }

    public void processValue(Number value) {
        double doubleValue = value.doubleValue();
        // The first value seeds result instead of being compared with the initial 0.0, so
        // all-negative input such as -5 and -3 yields -3, not 0.
        if (!processed) {
            result = doubleValue;
            processed = true;
        }
        else {
            if (doubleValue > result) {
                result = doubleValue;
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
