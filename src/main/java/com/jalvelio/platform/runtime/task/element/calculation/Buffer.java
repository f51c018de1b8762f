package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * <b>Class Description:</b>
 * <p/>
 * A buffer is a temporary storage for values that spans one or more keys. Buffers provide access
 * to specific types of values for a key, like integers, longs, doubles, etc.
 * <p/>
 */
abstract class Buffer {
    /**
     * The buffer pool that this buffer belongs to.
     */
    private BufferPool bufferPool;

    /**
     * This buffer's index in the buffer pool.
     */
    private int index;

    /**
     * Creates a new buffer with the given index.
     *
     * @param bufferPool the buffer pool that this buffer belongs to
     * @param index      the buffer's index in the pool
     */
    public Buffer(BufferPool bufferPool, int index) {
        this.bufferPool = bufferPool;
        // The index counts only buffers of the same type in the pool, so an int buffer and a long
        // buffer can both hold index 0.
        this.index = index;
    }

    /**
     * Gets this buffer's index.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets the buffer pool for this buffer.
     *
     * @return the pool
     */
    protected BufferPool getBufferPool() {
        return bufferPool;
    }

    /**
     * Checks if the buffer has a value stored with the given key.
     *
     * @param key a key
     * @return true if a value exists for the key in the buffer pool
     */
    public boolean containsKey(Object key) {
        // Answers for the whole pool, so this is true once any buffer of the pool has read or
        // written the key, not only this buffer.
        return bufferPool.containsKey(key);
    }
}
