package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;

/**
 * <b>Class Description:</b>
 * <p/>
 * An evaluator used to calculate a null-safe count values on a group
 * <p/>
 * This class uses a buffer to store the count for each key. A count represent the number of {@link com.jalvelio.platform.core.runtime.Data}
 * elements added to the group.
 * <p/>
 */
final class EntityCountGroupEvaluator extends GroupEvaluator<GroupLookup> {
    /**
     * Buffer used to store the count values
     */
    private IntBuffer intBuffer;

    public EntityCountGroupEvaluator() {
    }

    /**
     * Allocates a new buffer to store the count values.
     *
     * @param bufferPool bufferPool to allocate the buffer from
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        // Only one int slot is allocated. It must exist before any source row is processed.
        intBuffer = bufferPool.allocateIntBuffer();
    }

    /**
     * Increase the value for the current key.
     *
     * @param lookupSource lookup source
     * @param sourceData   source data element
     * @param key          key
     * @param value        value found for the key
     */
    @Override
    public void processLookupSource(LookupSource lookupSource, Data sourceData, Object key, Object value) {
        // Each call counts one element, even when value is null. addInt turns the unset sentinel
        // into 0 first, so the first call stores 1.
        intBuffer.addInt(key, 1);
    }

    /**
     * Gets the result for the key.
     *
     * @param key  key to calculate the result for
     * @param data the data element used to set the value of the result
     */
    @Override
    public void getResult(Object key, Data data) {
        // Get value from buffer
        int value = intBuffer.getInt(key);

        // If nothing was counted, use the default value
        if (value == IntBuffer.NULL_VALUE) {
            // A key that never received an element keeps the sentinel and reports the default
            // rather than 0.
            data.setFieldValue(getLookup(), getParsedDefaultValue());
        } else {
            data.setFieldValue(getLookup(), value);
        }
    }
}
