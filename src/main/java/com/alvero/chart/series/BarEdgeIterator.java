/*
 * Walks a RangeShape's left edge downward from (left, top) in HEAD_HEIGHT steps, alternating x
 * between left and left minus HEAD_WIDTH, and passes each point through the optional transform;
 * the path stays open.
 */
package com.alvero.chart.series;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Emits only the zigzag edge of the bar as an open path, without closing segments.
 */
final class BarEdgeIterator
  implements PathIterator {

  BarEdgeIterator(RangeShape bar, AffineTransform at) {
    this.bar = bar;
    coords = new double[2];
    transform = at;
    // x starts at left, so the first LINETO toggles it to left minus HEAD_WIDTH.
    x = bar.left;
    y = bar.top;
  }

  public int getWindingRule() {
    return WIND_NON_ZERO;
  }

  public boolean isDone() {
    // Done once y passes bar.bottom + 4. The starting MOVETO at top is always emitted.
    return y > bar.bottom + RangeShape.HEAD_HEIGHT;
  }

  public void next() {
    y += RangeShape.HEAD_HEIGHT;
  }

  public int currentSegment(float[] coords) {
    final double[] c = this.coords;

    final int action = currentSegment(c);
    // The float variant delegates to the double one, so it toggles x as well; call only one of the
    // two per step.
    coords[0] = (float) c[0];
    coords[1] = (float) c[1];

    return action;
  }

  public int currentSegment(double[] c) {
    int action;

    // With top 0, bottom 8 and the 4-pixel step that isDone's comment states, the output is MOVETO
    // (left, 0), then LINETOs at y 4, 8 and 12 with x at left minus HEAD_WIDTH, left, left minus
    // HEAD_WIDTH; y 16 ends the walk.
    if (y == bar.top) {
      action = SEG_MOVETO;
      c[0] = bar.left;
      c[1] = bar.top;
    } else {
      action = SEG_LINETO;
      // The x value toggles on each call, so call currentSegment once per step.
      x = x == bar.left ? bar.left - RangeShape.HEAD_WIDTH : bar.left;
      c[0] = x;
      c[1] = y;
    }

    if (transform != null) {
      transform.transform(c, 0, c, 0, 1);
    }

    return action;
  }

  final RangeShape bar;
  private int x, y;
  private final double[] coords;
  private final AffineTransform transform;
}
