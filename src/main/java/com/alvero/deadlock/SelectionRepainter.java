/*
 * Selection listener that turns changes to the primary point, the hover point and the selected
 * interval into repaints of just the affected strip of a component. Each handler skips all work
 * while the component is not showing. It asks ChartPainter for bounds covering the old and new
 * values in the ruler's model. repaintRect then widens those bounds on macOS and shifts x from
 * ruler to component coordinates.
 */
package com.alvero.deadlock;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.alvero.ProfilerConfig;
import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimePoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionRepainter implements SelectionListener {
  private final TimeRuler  view;
  private final JComponent component;

  public SelectionRepainter(@NotNull TimeRuler view,
                            @NotNull JComponent component) {
    this.view      = view;
    this.component = component;
  }

  /**
   * Only x is translated; y is passed as 0 and its converted value discarded, so callers keep
   * their own y.
   */
  private int toComponentX(int x) {
    return SwingUtilities.convertPoint(view, x, 0, component).x;
  }

  private void repaintRect(Rectangle bounds) {
    // A null rectangle means nothing to repaint and is ignored.
    if (bounds != null) {
      if (ProfilerConfig.isMacOs) {
        // widen the repainted area by one pixel on each side
        bounds.x--;
        // Width grows by 2 to cover one extra pixel on each side: x=10, width=4 becomes x=9,
        // width=6.
        bounds.width += 2;
      }
      // The rectangle is changed in place, and the widening happens in ruler coordinates before
      // the shift.
      bounds.x = toComponentX(bounds.x);
      component.repaint(bounds);
    }
  }

  @Override
  public void onPrimaryChanged(@NotNull SelectionModel source, @Nullable TimePoint old, @Nullable TimePoint aNew) {
    if (!component.isShowing()) {
      return;
    }

    Rectangle rect = ChartPainter.rangeBounds(component, view.getModel(), old, aNew);
    repaintRect(rect);
  }

  @Override
  public void onHoveredChanged(@NotNull SelectionModel source, @Nullable TimePoint old, @Nullable TimePoint aNew) {
    if (!component.isShowing()) {
      return;
    }

    Rectangle rect = ChartPainter.spanBounds(component, view.getModel(), old, aNew);
    repaintRect(rect);
  }

  @Override
  public void onIntervalChanged(@NotNull SelectionModel source, @Nullable TimeInterval old, @Nullable TimeInterval aNew, boolean live) {
    if (!component.isShowing()) {
      return;
    }

    Rectangle rect = ChartPainter.intervalBounds(component, view.getModel(), old, aNew);
    repaintRect(rect);
  }
}
