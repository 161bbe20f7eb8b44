/*
 * Plots the average age of resources that are still open. It reads the owner's remain-opened
 * average-age counter directly at each point, where the closed variant goes through a RatioCounter
 * instead.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

class AverageLifetimeLine extends ProbeLine {
  final DisposableResourceStats owner;

  AverageLifetimeLine(DisposableResourceStats disposableResourceStats, SnapshotDatabase snapshotDatabase,
                      SeriesStyle style, Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = disposableResourceStats;
  }

  @Override
  protected long computeValue(int pointNum) {
    return owner.remainOpenedAvgAge.valueAt(dataSource, pointNum);
  }
}
