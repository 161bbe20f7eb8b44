/*
 * When a mojo ends, closes "mavenMojo" with the event's exception, if any, but only for
 * execution-event loggers and mojos whose plugin descriptor can be reached.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_mojoEnded_Probe {
  public static void onEnter(final Object logger, final Object mojoEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object mojo = Assertions.invoke(mojoEvent, "getMojoExecution");
    final Object descriptor = Assertions.invoke(mojo, "getMojoDescriptor");
    final Object pluginInfo = Assertions.invoke(descriptor, "getPluginDescriptor");
    // Uses the same null check as the mojo-start probe, so end events pair with start events.
    if (pluginInfo == null) {
      return;
    }
    final Throwable throwable = (Throwable) Assertions.invoke(mojoEvent, "getException");
    EventWriter.getInstance().endEvent("mavenMojo", throwable).flush();
  }
}
