/*
 * Turns a GC time series into a percentage by combining each pair of values with the snapshot's
 * processor count. For example, 1500 and 1000 with 4 processors give 37.5 before rounding. 8000
 * and 1000 with 4 processors give 200, which is capped to 100.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;

final class GcTimePercentSeries extends DerivedSeries<SampleBlock> {
  final SnapshotDatabase profile;

  GcTimePercentSeries(Series series, SnapshotDatabase profile) {
    super(series);
    this.profile = profile;
  }

  // GC time per processor as a percentage of the interval, capped at 100
  @Override
  protected long combine(long first, long second) {
    return Math.min(100, Assertions.roundToInt((double) first / (long) this.profile.getProcessorCount() / second * 100.0D));
  }
}
