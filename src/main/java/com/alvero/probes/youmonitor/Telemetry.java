/*
 * Holds a fixed array of counters whose index names their attribute: counter i is defined as uid
 * vi and sampled as attribute vi, so the array order must stay stable. writeTelemetryRecord writes
 * the definitions before the first sample of each log, and newLogStarted makes the next call write
 * them again. Both methods are synchronized, so the flag and the writing cannot interleave.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the process's CPU and memory counters into the event log: their definitions ("teleDef")
 * once in each log, then a sample ("tele") with one attribute per counter.
 */
final class Telemetry {
  private final Telemetry$MyTelemetry[] myCounters = {
    new Telemetry$ProcessCpuTelemetry(),
    new Telemetry$ProcessMemoryTelemetry(),
    new Telemetry$SystemCpuTelemetry(),
  };
  /**
   * Set by the first writeTelemetryRecord and cleared by newLogStarted.
   */
  private boolean myDefinitionsWritten;

  /** The next record goes to a new log, which needs the definitions again. */
  synchronized void newLogStarted() {
    myDefinitionsWritten = false;
  }

  synchronized void writeTelemetryRecord(@NotNull EventWriterBase writer) {
    if (!myDefinitionsWritten) {
      myDefinitionsWritten = true;
      for (int i = 0; i < myCounters.length; i++) {
        Telemetry$MyTelemetry counter = myCounters[i];
        writer.pointEvent(EventWriterBase.EVENT_TELEMETRY_DEFINITION)
          .append("uid", "v" + i)
          .append("guid", counter.getGuid())
          .append("name", counter.getName())
          .append("ratio", counter.getRatio())
          .flush();
      }
    }
    EventWriterBase$Event event = writer.pointEvent(EventWriterBase.EVENT_TELEMETRY);
    for (int i = 0; i < myCounters.length; i++) {
      // Example: values 12, -1 and 40 give attributes v0=12 and v2=40, with no v1.
      long value = myCounters[i].getValue();
      // an unknown value is left out, which the reader takes as missing
      if (value != -1) {
        event.append("v" + i, value);
      }
    }
    event.flush();
  }
}
