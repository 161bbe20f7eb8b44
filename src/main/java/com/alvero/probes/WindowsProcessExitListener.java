/*
 * Single callback that receives the exit code of the finished process.
 */
package com.alvero.probes;

/**
 * Told when a child process registered with WindowsProcessHelper has exited.
 */
public interface WindowsProcessExitListener {
  void processExited(int exitCode);
}
