/*
 * When a Maven session starts, writes a "mavenSession" start event with the requested goals, base
 * directory and POM path, for execution-event loggers whose session has a request.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

import java.util.List;

public final class Maven$ExecutionListener_sessionStarted_Probe {
  public static void onEnter(final Object logger, final Object sessionEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object session = Assertions.invoke(sessionEvent, "getSession");
    final Object request = Assertions.invoke(session, "getRequest");
    if (request == null) {
      return;
    }
    // Stays empty when the goals are not a List or the list is empty.
    String goals = "";
    final Object goalsList = Assertions.invoke(request, "getGoals");
    if (goalsList instanceof List && !((List) goalsList).isEmpty()) {
      StringBuilder builder = new StringBuilder();
      List<String> list = (List<String>) goalsList;
      for (String g : list) {
        // Joins with ", " and puts no separator before the first goal, so ["clean", "install"]
        // becomes "clean, install".
        if (builder.length() > 0) {
          builder.append(", ");
        }
        builder.append(g);
      }
      goals = builder.toString();
    }
    EventWriter.getInstance().startEvent("mavenSession")
      .append("goals", goals)
      .append("dir", Assertions.invokeForText(request, "getBaseDirectory"))
      .append("path", Assertions.stringify(Assertions.invoke(request, "getPom")))
      .flush();
  }
}
