/*
 * Base for lookup calculators, each tied to one Lookup node, giving the call sequence init, then
 * processLookupSource per source row, then getResult per target key.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;

public abstract class LookupManager<T extends Lookup> extends AbstractManager<T> {
 
  /**
   * Companion type under which concrete managers such as GroupLookupManager register.
   */
  public static final String COMPANION_TYPE_LOOKUP_MANAGER = "LookupManager";

  public LookupManager() {
    super();
  }
  
  public T getLookup() {
    return this.getNode();
  }

  public abstract void init(BufferPool bufferPool);

  /**
   * Optional hook with no default work; subclasses override it only if they need cleanup.
   */
  public void end() {
  }

  public abstract void processLookupSource(LookupSource lookupSource, Data sourceData);
  
  public abstract void getResult(Object keyValue, Data resultData);

}
