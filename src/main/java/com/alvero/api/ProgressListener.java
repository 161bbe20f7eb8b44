/*
 * captureSnapshot reports only 100, once the agent has replied.
 */
package com.alvero.api;

/**
 * Receives the agent's progress of a long operation, in percent.
 */
public interface ProgressListener {
  void progressChanged(int percent);
}
