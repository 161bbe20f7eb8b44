/*
 * Read-only wrapper in which each method forwards to a single SnapshotDatabase call on the session
 * given at construction.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

/**
 * The summary's view of a snapshot's telemetry: per-sample values (kilobytes, counts, ms) by
 * telemetry column, running totals (the call count rows: 1 non-heap limit, 2 classes unloaded,
 * 3 peak threads, 4 threads started, 6 heap limit) and the JVM and agent facts.
 */
public final class TelemetryReader {
  private final SnapshotDatabase session;

  public TelemetryReader(SnapshotDatabase session) {
    // Checked here, so a missing session fails when the reader is created rather than on its first
    // read.
    if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.session = session;
  }

  /** Value of a telemetry column at a sample, see SnapshotDatabase.getTelemetryValue. */
  public int getIntValue(int sample, int column) {
    return session.getTelemetryValue(sample, column);
  }

  public long getLongValue(int row) {
    // row picks one of the running totals listed above; for example, 4 gives the threads started.
    return session.getCallCount(row);
  }

  /** Clock time the JVM started at, or 0 when unknown. */
  public long getStartTimeMs() {
    return session.getTotalTime();
  }

  public long getUptimeMs() {
    return session.getTotalCount();
  }

  public int getProcessorCount() {
    return session.getProcessorCount();
  }

  public String getAgentVersion() {
    // Both agent facts are plain string properties of the snapshot.
    return session.getStringProperty("yjp.agent.version");
  }

  public String getAgentPath() {
    return session.getStringProperty("yjp.agent.path");
  }
}
