/*
 * Chart line giving a counter's change per second between neighbouring samples.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.SeriesStyle;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;

final class RateCounter extends ProbeLine {
  private final Counter counter;

  public RateCounter(@NotNull SnapshotDatabase c, @NotNull Counter counter, @NotNull SeriesStyle timeMode,
                    @NotNull Color color, @NotNull String name, int graphId, long unit) {
    super(c, timeMode, color, name, graphId, unit);
    this.counter = counter;
  }

  // per-second rate of the counter between neighbouring samples
  @Override
  protected long computeValue(int index) {
    if (index == 0) return 0;
    long x0 = dataSource.getTimestamp(index - 1);
    long x1 = dataSource.getTimestamp(index);
    long delta = counter.deltaAt(dataSource, index);
    // Timestamps are divided by 1000 to get seconds, so a delta of 50 over 500 ms gives 100 per
    // second; adding 0.5 before the cast rounds half up.
    double y = delta / ((x1 - x0) / 1000.0);
    return (long)(y + 0.5);
  }
}
