/*
 * Computes the largest preferred width among the scroll components of the layout's axes, reading
 * its axes list directly and skipping axes without one; an empty layout yields 0.
 */
package com.alvero.chart.series;

import com.alvero.util.CachedSize;

import javax.swing.JComponent;

final class ComponentSizer
  extends CachedSize {

  @Override
  protected int compute() {
    int width = 0;
    for (int i = 0, len = layout.axes.size(); i < len; ++i) {
      final CurveChart<?> axis = (CurveChart<?>) layout.axes.get(i);
      final JComponent c = axis.getScrollComponent();
      if (c != null) {
        width = Math.max(width, c.getPreferredSize().width);
      }
    }

    return width;
  }

  ComponentSizer(AxisLayout layout) {
    this.layout = layout;
  }

  final AxisLayout layout;
}
