package com.jalvelio.platform.runtime.task.element.calculation;

public final class LongBuffer extends NumberBuffer {

  /**
   * Long.MIN_VALUE marks a key with no value, so the evaluators cannot tell a stored
   * Long.MIN_VALUE from an empty slot.
   */
  public static long NULL_VALUE = Long.MIN_VALUE;

  public LongBuffer(BufferPool bufferPool, int index) {
    super(bufferPool, index);
  }

  public long getLong(Object key) {
    return this.getBufferPool().getLong(this, key);
  }
  
  public void setLong(Object key, long value) {
    this.getBufferPool().setLong(this, key, value);
  }

  @Override
  public void increaseNumber(Object key) {
    this.getBufferPool().increaseLong(this, key);
  }

  @Override
  public void addShort(Object key, short valueToAdd) {
    // Short and int amounts go to the pool's matching add methods with this long buffer as the
    // target.
    this.getBufferPool().addShort(this, key, valueToAdd);
  }
  
  public void addInt(Object key, int valueToAdd) {
    this.getBufferPool().addInt(this, key, valueToAdd);
  }
  
  public void addLong(Object key, long valueToAdd) {
    this.getBufferPool().addLong(this, key, valueToAdd);
  }
  
  
}
