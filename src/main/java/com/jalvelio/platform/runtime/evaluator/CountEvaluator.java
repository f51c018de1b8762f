/*
 * Counts distinct values after each is truncated to long. For example, 1, 1.9 and 2 become {1, 2}
 * and give 2, and no input gives 0 rather than null.
 */
package com.jalvelio.platform.runtime.evaluator;

import java.util.HashSet;
import java.util.Set;

public class CountEvaluator extends NumberEvaluator {

    private final Set<Long> values;

    public CountEvaluator() {
        super();
        values = new HashSet<Long>();
    }

    public void processValue(Number value) {
        values.add(value.longValue());
    }

    public Number getResult() {
        return (long) values.size();
    }
}
