/*
 * Plots how many resources remain open at each point as open minus close, both read from this
 * series' data source at that point.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

class RemainOpenedLine extends ProbeLine {
  final DisposableResourceStats owner;

  RemainOpenedLine(DisposableResourceStats disposableResourceStats, SnapshotDatabase snapshotDatabase,
                   SeriesStyle style, Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = disposableResourceStats;
  }

  @Override
  protected long computeValue(int pointNum) {
    SampledRecordSource source = dataSource;
    // Example: open 10 and close 7 at a point give 3. Nothing clamps the result, so a larger close
    // gives a negative value.
    return owner.open.valueAt(source, pointNum) - owner.close.valueAt(source, pointNum);
  }
}
