package com.jalvelio.platform.runtime.task.element.calculation;

/**
 * Keeps the largest long source value seen for each key in one pool buffer, falling back to the
 * lookup's default for keys that never got a value.
 */
class LongMaxGroupEvaluator extends NumericGroupEvaluator {

  private LongBuffer longBuffer;

  public LongMaxGroupEvaluator() {
  }

  protected LongBuffer getLongBuffer() {
    return longBuffer;
  }

  @Override
  public void initBuffer(BufferPool bufferPool) {
    super.initBuffer(bufferPool);
    this.longBuffer = bufferPool.allocateLongBuffer();
  }

  @Override
  protected void processValue(Object key, Object value) {
    long newValue = parseValueAsLong(value);
    long currentValue = longBuffer.getLong(key);
    // The first value for a key replaces the marker; later ones only if larger, e.g. values 5, 2,
    // 9 leave 5, then 5, then 9.
    if (currentValue == LongBuffer.NULL_VALUE || newValue > currentValue) {
      longBuffer.setLong(key, newValue);
    }
  }
  
  @Override
  protected Object getResult(Object keyValue) {
    long value = getLongBuffer().getLong(keyValue);
    // No value was recorded for this key, so the cached parsed default is returned instead of the
    // marker.
    if (value == LongBuffer.NULL_VALUE) {
      return this.getParsedDefaultValue();
    }
    return value;
  }

}
