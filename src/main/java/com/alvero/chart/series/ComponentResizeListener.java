/*
 * Resets the layout's component width when an axis's scroll component is resized, so the next read
 * recomputes it.
 */
package com.alvero.chart.series;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentResizeListener
  extends ComponentAdapter {

  ComponentResizeListener(AxisLayout layout) {
    this.layout = layout;
  }

  public void componentResized(ComponentEvent ev) {
    layout.componentWidth.reset();
  }

  final AxisLayout layout;
}
