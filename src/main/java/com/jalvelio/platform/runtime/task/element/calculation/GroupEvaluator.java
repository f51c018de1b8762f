package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;

/**
 * One evaluator per lookup. It accumulates values per key in pool buffers and turns them into a
 * result, or the default for keys never seen.
 */
abstract class GroupEvaluator<T extends Lookup> {
  
  private T lookup;
  
  private Object parsedDefaultValue;

  public GroupEvaluator() {
  }

  public void setLookup(T lookup) {
    this.lookup = lookup;
    // The default is parsed once here, so setLookup must run before any result is read.
    this.parsedDefaultValue = lookup.getParsedDefaultValue();
  }
  
  public T getLookup() {
    return this.lookup;
  }

  protected Object getParsedDefaultValue() {
    return parsedDefaultValue;
  }

  /**
   * Subclasses call super first, then allocate their own buffers from the pool.
   */
  public abstract void initBuffer(BufferPool bufferPool);

  /**
   * Processa dados da fonte (LookupSource) atualizando o buffer correspondente.
   * @param lookupSource
   * @param sourceData
   * @param keyValue
   * @param fieldValue
   */
  public abstract void processLookupSource(LookupSource lookupSource, Data sourceData, Object keyValue, Object fieldValue);

  /**
   * Retorna o resultado da métrica baseado no buffer.
   * @param keyValue
   * @param resultData
   */
  public abstract void getResult(Object keyValue, Data resultData);

}
