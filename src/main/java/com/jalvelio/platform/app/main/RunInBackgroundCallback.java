/*
 * Lets a frame ask the application to move into the background.
 */
package com.jalvelio.platform.app.main;

public interface RunInBackgroundCallback {

  void runInBackground();
}
