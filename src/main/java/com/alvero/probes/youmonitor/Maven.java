/*
 * Holds the one check that the Maven probes share.
 */
package com.alvero.probes.youmonitor;

/**
 * Shared by the Maven probes, which hook the execution listeners of a Maven build.
 */
public final class Maven {
  private Maven() {
  }

  /**
   * Maven calls every execution listener; the probes write their events only for its own
   * console logger, so that each build step is written once.
   */
  static boolean isExecutionEventLogger(Object logger) {
    // Matches by class name suffix, so no Maven class is referenced here; a null logger gives
    // false.
    return logger != null && logger.getClass().getName().endsWith(".ExecutionEventLogger");
  }
}
