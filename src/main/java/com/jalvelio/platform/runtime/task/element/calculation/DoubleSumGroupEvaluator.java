package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * <b>Class Description:</b>
 * <p/>
 * An evaluator used to calculate the sum of a group of double values
 * <p/>
 */
class DoubleSumGroupEvaluator extends NumericGroupEvaluator {
    // Buffer used to store the sum for each key
    private DoubleBuffer sumBuffer;

    public DoubleSumGroupEvaluator() {
    }

    /**
     * Initializes the sum buffer.
     *
     * @param bufferPool buffer pool to allocate the buffer from
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        // Call superClass to perform defaults
        super.initBuffer(bufferPool);

        // Store a reference to the buffer
        sumBuffer = bufferPool.allocateDoubleBuffer();
    }

    /**
     * Adds a new value to the sum buffer
     *
     * @param key   group key value
     * @param value value to process
     */
    @Override
    protected void processValue(Object key, Object value) {
        // addDouble treats an unset sum as 0, so the first value becomes the sum.
        double doubleValue = parseValueAsDouble(value);

        // Adds the value to the buffer for the key
        sumBuffer.addDouble(key, doubleValue);
    }

    /**
     * Gets the result for the key.
     *
     * @param keyValue key to calculate the result for
     * @return the sum for the key
     */
    @Override
    protected Object getResult(Object keyValue) {
        double value = sumBuffer.getDouble(keyValue);

        // The value is still the sentinel only when nothing was added for the key. In that case
        // the default is returned.
        if (value == DoubleBuffer.NULL_VALUE) {
            return getParsedDefaultValue();
        } else {
            return sumBuffer.getDouble(keyValue);
        }
    }
}
