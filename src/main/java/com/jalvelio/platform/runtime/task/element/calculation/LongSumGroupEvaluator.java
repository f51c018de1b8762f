/*
 * Sums long source values per key in a single pool buffer and returns the lookup's default for
 * keys that received no value.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

class LongSumGroupEvaluator extends NumericGroupEvaluator {

  private LongBuffer sumBuffer;

  public LongSumGroupEvaluator() {
  }

  @Override
  public void initBuffer(BufferPool bufferPool) {
    super.initBuffer(bufferPool);
    this.sumBuffer = bufferPool.allocateLongBuffer();
  }

  @Override
  protected void processValue(Object key, Object value) {
    long longValue = parseValueAsLong(value);
    this.sumBuffer.addLong(key, longValue);
  }

  @Override
  protected Object getResult(Object key) {
    long value = sumBuffer.getLong(key);
    // A sum still at the marker means no value was added for this key.
    if (value == LongBuffer.NULL_VALUE) {
      return this.getParsedDefaultValue();
    }
    return sumBuffer.getLong(key);
  }

}
