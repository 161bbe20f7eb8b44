/*
 * When a project starts, writes a "mavenProject" start event with its name, POM file path, group,
 * artifact and version, for execution-event loggers only.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_projectStarted_Probe {
  public static void onEnter(final Object logger, final Object projectEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object project = Assertions.invoke(projectEvent, "getProject");
    EventWriter.getInstance().startEvent("mavenProject")
      .append("name", Assertions.invokeForText(project, "getName"))
      .append("path", Assertions.stringify(Assertions.invoke(project, "getFile")))
      .append("group", Assertions.invokeForText(project, "getGroupId"))
      .append("artifact", Assertions.invokeForText(project, "getArtifactId"))
      .append("ver", Assertions.invokeForText(project, "getVersion"))
      .flush();
  }
}
