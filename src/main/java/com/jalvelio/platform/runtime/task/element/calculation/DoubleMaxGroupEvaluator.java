package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * <b>Class Description:</b>
 * <p/>
 * Evaluator used to calculate the maximum value for fields of type double
 * <p/>
 */
class DoubleMaxGroupEvaluator extends NumericGroupEvaluator {
    /**
     * Buffer used to store the maximum value for each group key
     */
    private DoubleBuffer doubleBuffer;

    public DoubleMaxGroupEvaluator() {
    }

    /**
     * Initializes the maximum value buffer.
     *
     * @param bufferPool bufferPool to use as storage
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        // Call superclass to perform default behavior
        super.initBuffer(bufferPool);

        // Store a reference to the buffer
        doubleBuffer = bufferPool.allocateDoubleBuffer();
    }

    /**
     * If the current value is larger than the previous value stored in the buffer or the buffer value is empty
     * update the buffer value
     *
     * @param key   group key value
     * @param value value to process
     */
    @Override
    protected void processValue(Object key, Object value) {
        double newValue = parseValueAsDouble(value);
        double currentValue = doubleBuffer.getDouble(key);

        // The sentinel check comes first so the first value for a key is always stored, whatever
        // its sign.
        if (currentValue == DoubleBuffer.NULL_VALUE || newValue > currentValue) {
            doubleBuffer.setDouble(key, newValue);
        }
    }

    /**
     * Gets the result for the key.
     *
     * @param keyValue key to calculate the result for
     * @return maximum value for the values added to the group
     */
    @Override
    protected Object getResult(Object keyValue) {
        double value = doubleBuffer.getDouble(keyValue);

        // The sentinel means processValue never ran for the key, so the configured default is
        // returned instead of a number.
        if (value == DoubleBuffer.NULL_VALUE) {
            return getParsedDefaultValue();
        } else {
            // The primitive is autoboxed to Double.
            return value;
        }
    }
}
