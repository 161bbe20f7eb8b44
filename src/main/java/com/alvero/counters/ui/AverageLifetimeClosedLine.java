/*
 * Plots the average lifetime of closed resources. Each point's value is what the RatioCounter at
 * that point returns. DisposableResourceStats passes that RatioCounter in, built over its close
 * counter and its closed-age-sum counter, and this series reads it from its own data source.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

class AverageLifetimeClosedLine extends ProbeLine {
  final RatioCounter lifetimeSum;
  final DisposableResourceStats owner;

  AverageLifetimeClosedLine(DisposableResourceStats disposableResourceStats,
                            SnapshotDatabase snapshotDatabase, SeriesStyle style, Color color,
                            String title, int flags, long timeUnitConvergenceFactor, RatioCounter lifetimeSumCounter) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = disposableResourceStats;
    lifetimeSum = lifetimeSumCounter;
  }

  @Override
  protected long computeValue(int pointNum) {
    return lifetimeSum.ratio(dataSource, pointNum);
  }
}
