/*
 * Totals row for garbage collection time. The legend and the combo come from the caller, the
 * metric index is a constant, and every value goes through the duration formatter.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;

import javax.swing.JComponent;

final class GcTimeTotals extends TelemetryTotalsPanel {
  /**
   * No owner view is kept, so nothing here depends on a combo selection.
   */
  public GcTimeTotals(AxisLayout axisLayout, SnapshotDatabase record, String legend, JComponent combo) {
    super(axisLayout, record, legend, combo);
  }

  @Override
  protected int getMetricIndex() {
    // Fixed to 9, the table that gcTimeSeries reads. Values are formatted as durations, not
    // counts.
    return 9;
  }

  @Override
  protected String formatValue(int value) {
    String str = Formats.formatDuration(value);
    if (str == null) throw new IllegalStateException("Method must not return null");
    return str;
  }
}
