package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;

/**
 * <b>Class Description:</b>
 * <p/>
 * Evaluator used to determine if any of the rows in the target location contained a match for the key
 * <p/>
 */
public class ExistsGroupEvaluator extends GroupEvaluator<GroupLookup> {
    /**
     * Buffer used to mark the keys that were found
     */
    private IntBuffer intBuffer;

    /**
     * Initializes the int buffer.
     *
     * @param bufferPool buffer pool to set the int buffer from
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        // Initialize the found buffer
        intBuffer = bufferPool.allocateIntBuffer();
    }

    /**
     * Logs true if the key was found
     *
     * @param lookupSource lookup source
     * @param sourceData   source data element
     * @param key          key
     * @param value        value for the key
     */
    @Override
    public void processLookupSource(LookupSource lookupSource, Data sourceData, Object key, Object value) {
        // Writing 1 again is harmless, so repeated matches leave the value unchanged. Any value
        // other than the sentinel means the key was found.
        intBuffer.setInt(key, 1);
    }

    /**
     * Gets the result for the key. Boolean.TRUE is returned when the key exists in the source otherwise the default
     * value is returned.
     *
     * @param key       key to calculate the result for
     * @param resultData the data element used to set the value of the result
     */
    @Override
    public void getResult(Object key, Data resultData) {
        int value = intBuffer.getInt(key);

        // Keys with no match keep the sentinel and get the default value. This branch never
        // produces Boolean.FALSE itself.
        if (value == IntBuffer.NULL_VALUE) {
            resultData.setFieldValue(getLookup(), getParsedDefaultValue());
        } else {
            resultData.setFieldValue(getLookup(), Boolean.TRUE);
        }
    }
}
