/*
 * Plots the average call duration in microseconds for CallMksStats. Each point's value is the
 * RatioCounter's result at that point, and the owner builds that RatioCounter over its count and
 * microsecond duration-sum counters.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

class CallMksAverageDurationLine extends ProbeLine {
  final RatioCounter lifetimeSum;
  final CallMksStats owner;

  CallMksAverageDurationLine(CallMksStats callMksStats, SnapshotDatabase snapshotDatabase,
                             SeriesStyle style, Color color, String title, int flags,
                             long timeUnitConvergenceFactor, RatioCounter lifetimeSumCounter) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = callMksStats;
    lifetimeSum = lifetimeSumCounter;
  }

  @Override
  protected long computeValue(int pointNum) {
    return lifetimeSum.ratio(dataSource, pointNum);
  }
}
