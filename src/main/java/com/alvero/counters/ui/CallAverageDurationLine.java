/*
 * Plots the average call duration for CallStats. Each point's value comes from the RatioCounter
 * the owner builds over its count and duration-sum counters, read from this series' data source at
 * that point.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

class CallAverageDurationLine extends ProbeLine {
  final RatioCounter lifetimeSum;
  final CallStats owner;

  CallAverageDurationLine(CallStats callStats, SnapshotDatabase snapshotDatabase, SeriesStyle style,
                          Color color, String title, int flags, long timeUnitConvergenceFactor,
                          RatioCounter lifetimeSumCounter) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = callStats;
    lifetimeSum = lifetimeSumCounter;
  }

  @Override
  protected long computeValue(int pointNum) {
    return lifetimeSum.ratio(dataSource, pointNum);
  }
}
