/*
 * A line series of CPU usage in percent for the call node whose methodId equals threadId. Each
 * point compares how much that node's time grew between two consecutive records with the
 * difference between their timestamps, capped at 100.
 */
package com.alvero.telemetry.cpu;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

public final class CpuUsageGraph extends Series<SampleBlock>
{
  private final SnapshotDatabase snapshot;
  private final int threadId;

  public CpuUsageGraph(SnapshotDatabase snapshot, int threadId) {
    super(SeriesStyle.DOMINATING_LINE, LafTheme.CPU_USAGE_COLOR, "CPU time (user + kernel)");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
    if (threadId < 0) {
      Asserts.fail();
    }
    this.threadId = threadId;
  }

  /**
   * Scans from the end, so the last matching node wins; returns null when no node matches.
   */
  private CallNode findLastSample(CallNode[] n) {
    if (n == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int id = threadId;
    for (int i = n.length-1; i >= 0; --i) {
      CallNode ni = n[i];
      if (ni.methodId == id) {
        return ni;
      }
    }
    return null;
  }

  /**
   * Maps the chart index to a record index through dataSource; a record without a matching node
   * counts as 0.
   */
  private long cpuTimeAt(int index) {
    int i = dataSource.getRecordIndex(index);
    CallNode ni = findLastSample(snapshot.telemetry.getRequired(i).nodes);
    return (ni != null) ? ni.time : 0;
  }

  @Override
  public final long valueAt(int index) {
    if (index < 0) {
      Asserts.fail();
    }
    // The first point has no earlier record to compare with, so it is 0.
    if (index == 0) {
      return 0;
    }
    if (dataSource == null) {
      Asserts.fail();
    }
    int prev = index-1;
    long dcpuTime = cpuTimeAt(index) - cpuTimeAt(prev);
    // A drop between the two records gives 0 instead of a negative percentage.
    if (dcpuTime < 0) {
      return 0;
    }
    long dcpu = dcpuTime / 1000000L;

    long dtime = dataSource.getTimestamp(index) - dataSource.getTimestamp(prev);
    // Example: dcpuTime 250,000,000 becomes dcpu 250 by long division, which drops any remainder;
    // with dtime 1000 the percent is 25.0. Anything above 100 is capped at 100.
    double percent = ((double) dcpu / dtime) * 100;
    return Math.min(100, Assertions.round(percent));
  }
}
