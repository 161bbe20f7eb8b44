/*
 * Closes the "mavenFork" event with the fork's exception, if any, but only for an execution-event
 * logger and a fork event that has a mojo execution.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_forkEnded_Probe {
  public static void onEnter(final Object logger, final Object forkEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object forkMojo = Assertions.invoke(forkEvent, "getMojoExecution");
    // Same check as the fork-start probe, so a start and its end are written under the same
    // conditions.
    if (forkMojo == null) {
      return;
    }
    final Throwable throwable = (Throwable) Assertions.invoke(forkEvent, "getException");
    EventWriter.getInstance().endEvent("mavenFork", throwable).flush();
  }
}
