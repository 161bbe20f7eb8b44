/*
 * Base for chart series whose value at each point comes from a subclass's computeValue. Callers
 * reach it only through the final valueAt, which checks the point number first. The constructor
 * rejects null arguments.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;

import java.awt.Color;

abstract class ProbeLine extends TableSeries {

  public ProbeLine(SnapshotDatabase snapshotDatabase, SeriesStyle style, Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    // These checks run after TableSeries has already received the arguments, because the super
    // call must come first.
    if (snapshotDatabase == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (style == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (color == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
  }

  protected abstract long computeValue(int pointNum);

  @Override
  public final long valueAt(int pointNum) {
    // Asserts.fail is called for a negative point. computeValue is reached only if fail returns.
    if (pointNum < 0) {
      Asserts.fail();
    }
    return computeValue(pointNum);
  }
}
