/*
 * When a Maven session ends, closes "mavenSession" and flushes it. This happens only for
 * execution-event loggers whose session has a request, the same condition as the session-start
 * probe.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Maven$ExecutionListener_sessionEnded_Probe {
  public static void onEnter(final Object logger, final Object sessionEvent) {
    if (!Maven.isExecutionEventLogger(logger)) {
      return;
    }
    final Object session = Assertions.invoke(sessionEvent, "getSession");
    final Object request = Assertions.invoke(session, "getRequest");
    if (request == null) {
      return;
    }
    final Object result = Assertions.invoke(session, "getResult");
    // Only a result of Boolean.TRUE marks the build failed; null or false leaves the end event
    // without an error.
    final Boolean hasExceptions = (Boolean) Assertions.invoke(result, "hasExceptions");

    EventWriterBase$Event event = EventWriter.getInstance().endEvent("mavenSession");
    if (Boolean.TRUE.equals(hasExceptions)) {
      // The error has a fixed message and a null cause, since no exception object is taken from
      // the result.
      event.setError("Build failed", null);
    }
    event.flush();
  }
}
