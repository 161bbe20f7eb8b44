/*
 * Exposes monitor contention counts as a metric: load fills a buffer from contention edges, and
 * valueAt reads it back by index. The limit comes from the shared MonitorStats, so load must run
 * before values are read for a new set of edges.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.util.LongArray;

import java.util.ArrayList;

final class ContentionCountSeries extends AsIsMetric {
  private final MonitorStats stats;
  private final LongArray buffer;

  public ContentionCountSeries(MonitorStats stats) {
    if (stats == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.stats = stats;
    buffer = new LongArray(1024);
  }

  /**
   * Clears the buffer first so entries from an earlier load don't survive; each edge passes its
   * back-trace index together with its count.
   */
  public void load(ArrayList<ContentionEdge> contentionEdges) {
    buffer.clear();
    for(ContentionEdge e: contentionEdges) {
      buffer.add(e.backTrace.getIndex(), e.count);
    }
  }

  @Override
  public long valueAt(int index) {
    return buffer.get(index);
  }

  @Override
  public long valueFor(ProfileThread thread, int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getValue() {
    String value = "Count";
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  @Override
  public String getDescription() {
    String description = "Monitor contention count";
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return description;
  }

  @Override
  public boolean isCounting() {
    return true;
  }

  @Override
  public long getLimit() {
    return stats.getTotalWait();
  }
}
