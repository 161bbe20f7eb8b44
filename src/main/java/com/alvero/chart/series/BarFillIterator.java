/*
 * A PathIterator run by a small state machine: segment 0 emits the zigzag points while next raises
 * y, then segments 1 to 3 close the outline along x 0 and back to the start, and each point passes
 * through the optional transform.
 */
package com.alvero.chart.series;

import com.alvero.util.UnexpectedValueException;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Outlines a bar whose left side is a zigzag: from (left, top) it steps down 4 pixels at a time,
 * then runs to x 0, up to top and back to the start.
 */
final class BarFillIterator
  implements PathIterator {

  BarFillIterator(RangeShape bar, AffineTransform at) {
    this.bar = bar;
    // Segment 0 is the zigzag walk; segments 1 to 3 are the closing sides.
    segment = 0;
    coords = new double[2];
    transform = at;
    x = bar.left;
    y = bar.top;
  }

  public int getWindingRule() {
    return WIND_NON_ZERO;
  }

  public boolean isDone() {
    return segment > 3;
  }

  public void next() {
    // Only segment 0 repeats, until y passes bar.bottom + 4. Each later call advances one fixed
    // segment, and isDone turns true after segment 3.
    if (segment != 0 || y > bar.bottom + RangeShape.HEAD_HEIGHT) {
      ++segment;
    } else {
      // walk the zigzag edge in steps of 4 pixels
      y += RangeShape.HEAD_HEIGHT;
    }
  }

  public int currentSegment(float[] coords) {
    final double[] c = this.coords;
    final int action = currentSegment(c);
    coords[0] = (float) c[0];
    coords[1] = (float) c[1];
    return action;
  }

  public int currentSegment(double[] c) {
    int action;

    if (segment == 0) {
      if (y == bar.top) {
        action = SEG_MOVETO;
        c[0] = bar.left;
        c[1] = bar.top;
      } else {
        action = SEG_LINETO;
        // The x value toggles on every call, so currentSegment must be called exactly once per
        // step.
        x = x == bar.left ? bar.left - RangeShape.HEAD_WIDTH : bar.left;
        c[0] = x;
        c[1] = y;
      }
    } else if (segment == 1) {
      action = SEG_LINETO;
      // Drops to x 0 at the last zigzag y, the lowest point of the outline.
      c[0] = 0;
      c[1] = y;
    } else if (segment == 2) {
      action = SEG_LINETO;
      c[0] = 0;
      c[1] = bar.top;
    } else if (segment == 3) {
      action = SEG_LINETO;
      c[0] = bar.left;
      c[1] = bar.top;
    } else {
      // Reached only if currentSegment is called after isDone has returned true.
      throw new UnexpectedValueException(segment);
    }

    if (transform != null) {
      // The point is transformed in place, one coordinate pair per segment.
      transform.transform(c, 0, c, 0, 1);
    }

    return action;
  }

  final RangeShape bar;
  private int x, y;
  private int segment;
  private final double[] coords;
  private final AffineTransform transform;
}
