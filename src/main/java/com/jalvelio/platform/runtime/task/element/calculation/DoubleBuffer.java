package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * <b>Class Description:</b>
 * <p/>
 * Buffer for double values
 * <p/>
 */
public final class DoubleBuffer extends NumberBuffer {
    /**
     * Special value used to indicate the buffer is null for this key
     */
    public static double NULL_VALUE = Double.MIN_VALUE;

    /**
     * Creates a new buffer with the given index.
     *
     * @param bufferPool the buffer pool that this buffer belongs to
     * @param index      the buffer's index in the pool
     */
    public DoubleBuffer(BufferPool bufferPool, int index) {
        super(bufferPool, index);
    }

    /**
     * Gets the value stored for the buffer and key.
     *
     * @param key the key to search for
     * @return the value stored for the key
     */
    public double getDouble(Object key) {
        // Reading an unknown key creates its entry in the pool and returns NULL_VALUE.
        return getBufferPool().getDouble(this, key);
    }

    /**
     * Sets the value for the buffer and key.
     *
     * @param key the key to set
     * @param value the value to store with the buffer for the key
     */
    public void setDouble(Object key, double value) {
        // Writing NULL_VALUE makes the key read as unset for this buffer.
        getBufferPool().setDouble(this, key, value);
    }

    /**
     * Increase the value by one.
     *
     * @param key the key to increase
     */
    @Override
    public void increaseNumber(Object key) {
        // An unset value is treated as 0 first, so the first call stores 1.0.
        getBufferPool().increaseDouble(this, key);
    }

    /**
     * Adds a short value to the double value for a key.
     *
     * @param key the key to modify
     * @param valueToAdd the short value to add to the key
     */
    @Override
    public void addShort(Object key, short valueToAdd) {
        getBufferPool().addShort(this, key, valueToAdd);
    }

    /**
     * Adds an integer value to the double value for a key.
     *
     * @param key the key to modify
     * @param valueToAdd the integer value to add to the key
     */
    public void addInt(Object key, int valueToAdd) {
        // The int is widened to double before it is added. An unset value counts as 0.
        getBufferPool().addInt(this, key, valueToAdd);
    }

    /**
     * Adds a double value to the double value for a key.
     *
     * @param key the key to modify
     * @param valueToAdd the double value to add to the key
     */
    public void addDouble(Object key, double valueToAdd) {
        getBufferPool().addDouble(this, key, valueToAdd);
    }
}
