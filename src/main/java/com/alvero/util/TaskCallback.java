/*
 * Declares a Runnable that also receives whatever throwable its run() raised.
 */
package com.alvero.util;

/** Work handed to a background runner: run() does it, onError(e) gets what run() threw. */
public interface TaskCallback extends Runnable {
  void onError(Throwable e);
}
