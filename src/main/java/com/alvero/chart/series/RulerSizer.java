/*
 * Computes a ruler's preferred size: the widest tick label plus padding and the 5-pixel major
 * tick, plus horizontal insets; the height is only the vertical insets.
 */
package com.alvero.chart.series;

import com.alvero.util.Lazy;

import java.awt.Dimension;
import java.awt.Insets;

final class RulerSizer
  extends Lazy {

  @SuppressWarnings({"ConstantConditions"})
  protected Dimension computePreferredSize() {
    int contentWidth = 0;
    // Minor ticks carry a label width of -1, so only labeled ticks can widen the result; with no
    // ticks the content width stays 0.
    for (final TickInfo tick : ruler.ticks) {
      contentWidth = Math.max(contentWidth, tick.labelWidth);
    }

    // label padding plus the 5 pixel major tick
    contentWidth += ruler.labelPadding + 5;
    final Dimension s = new Dimension(contentWidth, 0);

    final Insets insets = ruler.getInsets();
    s.width += insets.left + insets.right;
    s.height += insets.top + insets.bottom;

    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  @Override
  protected Object compute() {
    final Dimension s = computePreferredSize();
    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  private RulerSizer(TickRuler ruler) {
    this.ruler = ruler;
  }

  /**
   * The listener argument is unused and only selects this public constructor.
   */
  public RulerSizer(TickRuler ruler, RulerScaleListener ignored) {
    this(ruler);
  }

  final TickRuler ruler;
}
