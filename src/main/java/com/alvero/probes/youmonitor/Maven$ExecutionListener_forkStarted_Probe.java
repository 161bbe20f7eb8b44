/*
 * When a Maven fork starts, writes a "mavenFork" start event and flushes it, provided the logger
 * is an execution-event logger and the event has a mojo execution. Artifact, execution id, goal
 * and version come from the mojo execution. Phase, lifecycle and goal to execute come from its
 * mojo descriptor.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_forkStarted_Probe {
  public static void onEnter(final Object logger, final Object forkEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object forkMojo = Assertions.invoke(forkEvent, "getMojoExecution");
    if (forkMojo == null) {
      return;
    }
    // The descriptor supplies the fields of what the fork runs: execute phase, lifecycle and goal.
    final Object descriptor = Assertions.invoke(forkMojo, "getMojoDescriptor");
    EventWriter.getInstance().startEvent("mavenFork")
      .append("artifact", Assertions.invokeForText(forkMojo, "getArtifactId"))
      .append("id", Assertions.invokeForText(forkMojo, "getExecutionId"))
      .append("goal", Assertions.invokeForText(forkMojo, "getGoal"))
      .append("version", Assertions.invokeForText(forkMojo, "getVersion"))
      .append("phase", Assertions.invokeForText(descriptor, "getExecutePhase"))
      .append("lifecycle", Assertions.invokeForText(descriptor, "getExecuteLifecycle"))
      .append("exeGoal", Assertions.invokeForText(descriptor, "getExecuteGoal"))
      .flush();
  }
}
