/*
 * Long-value view of one slot in a BufferPool: each read, write and add passes this buffer and the
 * key to the pool, so the values are held by the pool rather than by this object.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * Int-valued view of one slot in a BufferPool; each read, write and increment hands this buffer
 * and the key to the pool, which keeps the values.
 */
public final class IntBuffer extends NumberBuffer {

  /**
   * Marker meaning no value stored for a key, matching how the evaluators test
   * LongBuffer.NULL_VALUE.
   */
  public static int NULL_VALUE = Integer.MIN_VALUE;

  public IntBuffer(BufferPool bufferPool, int index) {
    super(bufferPool, index);
  }
  
  public int getInt(Object key) {
    return this.getBufferPool().getInt(this, key);
  }
  
  public void setInt(Object key, int value) {
    this.getBufferPool().setInt(this, key, value);
  }

  @Override
  public void increaseNumber(Object key) {
    this.getBufferPool().increaseInt(this, key);
  }

  @Override
  public void addShort(Object key, short valueToAdd) {
    this.getBufferPool().addShort(this, key, valueToAdd);
  }
  
  public void addInt(Object key, int valueToAdd) {
    this.getBufferPool().addInt(this, key, valueToAdd);
  }
  
  
}
