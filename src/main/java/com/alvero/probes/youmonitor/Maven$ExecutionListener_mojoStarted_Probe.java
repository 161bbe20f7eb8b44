/*
 * When a mojo starts, writes a "mavenMojo" start event and flushes it. This happens only for
 * execution-event loggers and when the chain from execution to descriptor to plugin descriptor
 * yields a plugin descriptor. The event records execution id, full goal name, plugin id and
 * lifecycle phase.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_mojoStarted_Probe {
  public static void onEnter(final Object logger, final Object mojoEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object mojo = Assertions.invoke(mojoEvent, "getMojoExecution");
    final Object descriptor = Assertions.invoke(mojo, "getMojoDescriptor");
    final Object pluginInfo = Assertions.invoke(descriptor, "getPluginDescriptor");
    if (pluginInfo == null) {
      return;
    }
    EventWriter.getInstance().startEvent("mavenMojo")
      .append("id", Assertions.invokeForText(mojo, "getExecutionId"))
      .append("goal", Assertions.invokeForText(descriptor, "getFullGoalName"))
      .append("plugin", Assertions.invokeForText(pluginInfo, "getId"))
      .append("phase", Assertions.invokeForText(mojo, "getLifecyclePhase"))
      .flush();
  }
}
