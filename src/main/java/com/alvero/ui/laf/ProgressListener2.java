/*
 * Callback receiving each progress value an Animator publishes, once per timer tick.
 */
package com.alvero.ui.laf;

public interface ProgressListener2 {
  void onProgress(double progress);
}
