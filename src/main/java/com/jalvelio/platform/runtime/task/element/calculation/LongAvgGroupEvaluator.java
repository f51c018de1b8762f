/*
 * Computes a per-key average of long source values by keeping a running sum and a row count in two
 * long buffers from the pool, dividing them when the result is read.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

class LongAvgGroupEvaluator extends NumericGroupEvaluator {

  private LongBuffer sumBuffer;

  private LongBuffer countBuffer;
  
  public LongAvgGroupEvaluator() {
  }
  
  @Override
  public void initBuffer(BufferPool bufferPool) {
    super.initBuffer(bufferPool);
    this.sumBuffer = bufferPool.allocateLongBuffer();
    this.countBuffer = bufferPool.allocateLongBuffer();
  }

  @Override
  protected void processValue(Object key, Object value) {
    long longValue = parseValueAsLong(value);
    this.sumBuffer.addLong(key, longValue);
    // The count grows by one per processed value, independent of the value added to the sum.
    this.countBuffer.increaseNumber(key);
  }
  
  @Override
  protected Object getResult(Object key) {
    long count = countBuffer.getLong(key);
    // A count still at the marker means no value reached this key, so the lookup's default is
    // used.
    if (count == LongBuffer.NULL_VALUE) {
      return this.getParsedDefaultValue();
    }
    return new Double(sumBuffer.getLong(key) / countBuffer.getLong(key));
  }


}
