package com.jalvelio.platform.runtime.task.element.calculation;

import java.util.Date;

/**
 * <b>Class Description:</b>
 * <p/>
 * Evaluator used to calculate the maximum value for fields of type date
 * <p/>
 */
class DateMaxGroupEvaluator extends LongMaxGroupEvaluator {
    public DateMaxGroupEvaluator() {
    }

    @Override
    protected Object getResult(Object keyValue) {
        long value = getLongBuffer().getLong(keyValue);
        // The sentinel means no value reached this key. Otherwise the long is read as epoch
        // milliseconds.
        if (value == LongBuffer.NULL_VALUE) {
            return getParsedDefaultValue();
        } else {
            return new Date(value);
        }
    }
}
