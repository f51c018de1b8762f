package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;

import java.util.HashSet;
import java.util.Set;

/**
 * <b>Class Description:</b>
 * <p/>
 * An evaluator used to calculate a null-safe count of unique non-null values on a group
 * <p/>
 * This class uses a buffer to store the unique values for each key. A count represents the number of unique non-null
 * values an element added to the group
 * <p/>
 */
final class FieldCountGroupEvaluator extends GroupEvaluator<GroupLookup> {
    /**
     * Buffer used to store the values for the count
     */
    private ObjectBuffer objectBuffer;

    public FieldCountGroupEvaluator() {
    }

    /**
     * Initializes the set buffer.
     *
     * @param bufferPool buffer pool to set the set of values from
     */
    @Override
    public void initBuffer(BufferPool bufferPool) {
        //  Initialize the set buffer
        objectBuffer = bufferPool.allocateObjectBuffer();
    }

    /**
     * When the value is not null, it is added to a set associated to the key to ensure only unique
     * values are counted
     *
     * @param lookupSource lookup source
     * @param sourceData   source data element
     * @param key          current group key
     * @param value        value found for the key
     */
    @Override
    public void processLookupSource(LookupSource lookupSource, Data sourceData, Object key, Object value) {
        // Add value into set if found and not set to null
        if (value != null) {
            // Check if a set for the key has been created
            Set<Object> valuesSet = (Set<Object>) objectBuffer.getObject(key);

            // Create it if it hasn't
            if (valuesSet == null) {
                // The set is created lazily and stored once, so later values for the key add into
                // the same instance. Null values never get here, so a key seen only with nulls has
                // no set.
                valuesSet = new HashSet<Object>();
                objectBuffer.setObject(key, valuesSet);
            }
            // The values themselves are kept, so only values that are equal count once.
            valuesSet.add(value);
        }
    }

    /**
     * Gets the result for the key. The size of the hash set containing unique values is the result of the count
     *
     * @param key  key to calculate the result for
     * @param data data element used to set the value of the result
     */
    @Override
    public void getResult(Object key, Data data) {
        // Get value from buffer
        Set<Object> valuesSet = (Set<Object>) objectBuffer.getObject(key);

        // If no values were collected, use the default value
        if (valuesSet != null) {
            // A set exists only after at least one non-null value, so its size is never 0 here.
            // Keys with only null values fall through to the default.
            data.setFieldValue(getLookup(), valuesSet.size());
        } else {
            data.setFieldValue(getLookup(), getParsedDefaultValue());
        }
    }
}
