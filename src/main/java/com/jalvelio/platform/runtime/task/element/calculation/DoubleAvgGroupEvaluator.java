package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * <b>Class Description:</b>
 * <p/>
 * An evaluator used to calculate the average value for fields of type double.
 * <p/>
 * This class uses a secondary buffer to store the number of elements added to the group
 * <p/>
 */
class DoubleAvgGroupEvaluator extends NumericGroupEvaluator {
    /**
     * Buffers used to store the sum of values and the number of elements grouped, respectively
     */
    private DoubleBuffer sumBuffer;
    private LongBuffer countBuffer;

    public DoubleAvgGroupEvaluator() {
    }

    /**
     * Initialize the sum and count buffer
     *
     * @param bufferPool the buffer pool to use
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        // Call superclass to perform default behavior
        super.initBuffer(bufferPool);

        // Create buffers
        sumBuffer = bufferPool.allocateDoubleBuffer();
        // Each average evaluator takes two slots from the pool. Both must be allocated before any
        // key is processed.
        countBuffer = bufferPool.allocateLongBuffer();
    }

    /**
     * Adds a new value to the sum buffer and increase element count
     *
     * @param key   group key value
     * @param value value to process
     */
    @Override
    protected void processValue(Object key, Object value) {
        double doubleValue = parseValueAsDouble(value);

        // Adds the value to the buffer and increase the count for the key
        sumBuffer.addDouble(key, doubleValue);
        // Sum and count are always updated together, so an unset count means the key never
        // received a value.
        countBuffer.increaseNumber(key);
    }

    /**
     * Gets the result for the key by dividing the sum of the elements by the count of elements.
     *
     * @param keyValue key to calculate the result for
     * @return average of the values grouped
     */
    @Override
    protected Object getResult(Object keyValue) {
        // An unset count yields the default. Otherwise, for example, values 2, 3 and 7 give 12.0 /
        // 3 = 4.0.
        if (countBuffer.getLong(keyValue) == LongBuffer.NULL_VALUE) {
            return getParsedDefaultValue();
        } else {
            return new Double(sumBuffer.getDouble(keyValue) / countBuffer.getLong(keyValue));
        }
    }
}
