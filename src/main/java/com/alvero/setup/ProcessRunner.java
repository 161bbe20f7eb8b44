/*
 * Holds only the static joinWithTimeout switch, false until something sets it; the private
 * constructor keeps the class from being instantiated.
 */
package com.alvero.setup;

/**
 * How the output readers of a finished child process are awaited: with joinWithTimeout set, each
 * is given one second and then interrupted (for children whose own children keep the pipes open);
 * otherwise they are joined until the streams end.
 */
final class ProcessRunner {
  static boolean joinWithTimeout;

  private ProcessRunner() {}
}
