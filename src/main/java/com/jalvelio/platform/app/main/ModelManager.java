/*
 * Broadcasts model changes: updateModel passes the given ModelInfo to each registered listener in
 * registration order, on the caller's thread.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.core.runtime.model.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class ModelManager {

  /**
   * A listener added twice is notified twice; removal drops one occurrence.
   */
  private List<ModelUpdateListener> listeners = new ArrayList<>();

  public void addModelUpdateListener(ModelUpdateListener listener) {
    listeners.add(listener);
  }

  public void removeModelUpdateListener(ModelUpdateListener listener) {
    listeners.remove(listener);

  }

  public void updateModel(ModelInfo modelInfo) {
    for (ModelUpdateListener listener : listeners) {
      listener.modelUpdated(modelInfo);
    }
  }

}
