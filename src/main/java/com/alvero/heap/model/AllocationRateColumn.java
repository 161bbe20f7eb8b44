/*
 * Exposes the object counts of a RecordedObjectsColumn as a per-second metric. Values are read
 * straight from the source column, and the recording duration supplied through setSession becomes
 * the unit weight. setSession must run before getUnitWeight is relied on, because duration stays 0
 * until then. Per-thread values are not supported, and the header and description text switch on
 * the gcOnly flag.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;

public final class AllocationRateColumn extends AsIsMetric {
  private final RecordedObjectsColumn source;
  private final boolean gcOnly;
  /**
   * Zero until setSession is called; afterwards it is at least 1.
   */
  private long duration;

  public AllocationRateColumn(RecordedObjectsColumn source, boolean gcOnly) {

    super();
    if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.source = source;
    this.gcOnly = gcOnly;
  }

  public void setSession(SnapshotDatabase dumpInfo) {
    if (dumpInfo == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Clamped to 1 so a session recorded for 0 seconds still gives a usable weight; a 90-second
    // session stays 90.
    duration = Math.max(1L, dumpInfo.getAllocationRecordingSeconds());
  }

  @Override
  public long getUnitWeight() {
    return duration;
  }

  @Override
  public long valueAt(int nodeIndex) {
    return source.valueAt(nodeIndex);
  }

  @Override
  public long valueFor(ProfileThread thread, int nodeIndex) {
    // This column has no per-thread breakdown, so callers must use valueAt.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getValue() {
    String result = gcOnly ? "Avg. GCed Objects / sec" : "Avg. Objects / sec";
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  @Override
  public final String getDescription() {
    String result =
        (gcOnly ? "Average number of objects created per second during this allocation recording session which were collected\n" +
            "(i.e. the number of objects divided by the session duration)"
            : "Average number of objects created per second during this allocation recording session\n" +
            "(i.e. the number of objects divided by the session duration)");
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  @Override
  public final boolean isCounting() {
    return false;
  }
}
