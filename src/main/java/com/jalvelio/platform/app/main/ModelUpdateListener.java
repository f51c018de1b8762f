/*
 * Receives the ModelInfo each time ModelManager.updateModel is called.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.core.runtime.model.ModelInfo;

public interface ModelUpdateListener {

  void modelUpdated(ModelInfo modelInfo);
}
