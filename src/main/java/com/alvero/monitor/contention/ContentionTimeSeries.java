/*
 * Mirrors the count series for contention time: load refills a buffer from contention edges using
 * each edge's time, and valueAt reads it by index. The limit is the monitor statistics duration,
 * and values are shown as-is, labelled in milliseconds.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.ui.ValueFormat;
import com.alvero.util.LongArray;

import java.util.ArrayList;

final class ContentionTimeSeries extends ProfileMetric {
  private final MonitorStats stats;
  private final LongArray buffer;

  public ContentionTimeSeries(MonitorStats stats) {
    if (stats == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.stats = stats;
    buffer = new LongArray(1024);
  }

  /**
   * Clearing first means the series reflects only the edges of the latest call; each edge supplies
   * its back-trace index and its time value.
   */
  public void load(ArrayList<ContentionEdge> contentionEdges) {
    buffer.clear();
    for(ContentionEdge e: contentionEdges) {
      buffer.add(e.backTrace.getIndex(), e.time);
    }
  }

  @Override
  public long valueAt(int index) {
    return buffer.get(index);
  }

  /**
   * Per-thread values aren't supported here; callers must use valueAt.
   */
  @Override
  public long valueFor(ProfileThread thread, int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getUnitWeight() {
    return 1000L;
  }

  @Override
  public String getValue() {
    String value = "Time (ms)";
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  @Override
  public ValueFormat getDisplayMode() {
    ValueFormat format = ValueFormat.VALUE_AS_IS;
    if (format == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return format;
  }

  @Override
  public String getDescription() {
    String description = "Monitor contention time";
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return description;
  }

  @Override
  public boolean isCounting() {
    return true;
  }

  /**
   * The time series is bounded by the overall duration, whereas the count series uses total wait.
   */
  @Override
  public long getLimit() {
    return stats.getDuration();
  }
}
