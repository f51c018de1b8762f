/*
 * Base of the aggregators: callers feed values through processValue and then read getResult, and a
 * boolean is passed on as the number 1 or 0.
 */
package com.jalvelio.platform.runtime.evaluator;

import java.io.Serializable;

public abstract class NumberEvaluator implements Serializable {

    public void processValue(boolean boolValue) {
        processValue(boolValue ? 1 : 0);
    }

    public abstract void processValue(Number value);

    public abstract Number getResult();
}
