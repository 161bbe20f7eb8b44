/*
 * Single-method callback whose run method is handed a ProgressTracker.
 */
package com.alvero.ui;

public interface ActionHandler {
  public void run(ProgressTracker tracker);
}
