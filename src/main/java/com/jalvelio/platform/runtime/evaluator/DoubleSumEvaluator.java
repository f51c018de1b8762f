/*
 * Adds values as doubles. The processed flag tells an empty input, which yields null, apart from
 * values that total 0.0, such as 2 and -2, which yield 0.0.
 */
package com.jalvelio.platform.runtime.evaluator;

public class DoubleSumEvaluator extends NumberEvaluator {

    private boolean processed;
    private double result;

    public DoubleSumEvaluator() {
        super();
        processed = false;
        result = 0.0d;
    }

    public void processValue(Number value) {
        processed = true;
        result += value.doubleValue();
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
