/*
 * Gives the IDE a single pre-launch check: profiling is refused while no integration settings can
 * be loaded.
 */
package com.alvero.d;

import com.alvero.ide.IdeConfig;

/** Whether the IDE can start a run with the profiler. */
public final class LaunchCheck {
  private LaunchCheck() {
  }

  /** The error text that stops the launch, or null. */
  public static String findError() {
    // the integration wizard writes the agents' paths there
    if (IdeConfig.load() == null) {
      return "Cannot launch: the profiler is not integrated with the IDE.\n" +
             "Please run the IDE integration wizard from the profiler Welcome screen.";
    }
    // Null means the launch may go ahead.
    return null;
  }
}
