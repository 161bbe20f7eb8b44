/*
 * When a forked project ends, closes "mavenForkedProject" with the event's exception, for
 * execution-event loggers only.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_forkedProjectEnded_Probe {
  public static void onEnter(final Object logger, final Object mojoEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Throwable throwable = (Throwable) Assertions.invoke(mojoEvent, "getException");
    EventWriter.getInstance().endEvent("mavenForkedProject", throwable).flush();
  }
}
