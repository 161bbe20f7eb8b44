/*
 * Adds a per-point text to ProbeLine through formatValue. The max-duration and max-lifetime lines
 * use it to return the detail label tied to each plotted maximum.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

public abstract class ProbeTextLine extends ProbeLine {
  public ProbeTextLine(SnapshotDatabase snapshotDatabase, SeriesStyle style, Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);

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

  /**
   * The implementations in this package return an empty string rather than null when no label
   * exists.
   */
  public abstract String formatValue(int pointNum);
}
