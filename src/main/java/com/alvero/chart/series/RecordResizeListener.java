/*
 * Resets the layout's record width when one of its telemetry forms is resized, so the next read
 * recomputes it.
 */
package com.alvero.chart.series;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class RecordResizeListener
  extends ComponentAdapter {

  RecordResizeListener(AxisLayout layout) {
    this.layout = layout;
  }

  public void componentResized(ComponentEvent e) {
    layout.recordWidth.reset();
  }

  final AxisLayout layout;
}
