/*
 * When a project ends, closes "mavenProject" with the event's exception, for execution-event
 * loggers only.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_projectEnded_Probe {
  public static void onEnter(final Object logger, final Object projectEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Throwable throwable = (Throwable) Assertions.invoke(projectEvent, "getException");
    EventWriter.getInstance().endEvent("mavenProject", throwable).flush();
  }
}
