/*
 * Computes the layout's record width as the largest getPreferredHeight() among its telemetry
 * forms, reading the records list directly; with no records it yields 0.
 */
package com.alvero.chart.series;

import com.alvero.deadlock.TelemetryForm;
import com.alvero.util.CachedSize;

final class RecordSizer
  extends CachedSize {

  @Override
  protected int compute() {
    int width = 0;
    for (int i = 0, len = layout.records.size(); i < len; ++i) {
      width = Math.max(width, ((TelemetryForm) layout.records.get(i)).getPreferredHeight());
    }

    return width;
  }

  RecordSizer(AxisLayout layout) {
    this.layout = layout;
  }

  final AxisLayout layout;
}
