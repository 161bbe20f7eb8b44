/*
 * Shades the canvas's hovered region in the theme's highlight color, limited to the part inside
 * the clip. Nothing is painted while the model has no hover or the hover has no area.
 */
package com.alvero.chart.painters;

import com.alvero.chart.series.DirtyRegion;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.youmonitor.dashboard.ChartColors;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class HighlightPainter<RecordType> implements Painter {

  public void paintHighlight(Graphics2D g, GraphCanvas<?> canvas, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final DirtyRegion hover = canvas.getModel().getHover();
    if (hover == null) return;

    final Rectangle hi = hover.area;
    if (hi == null) return;

    // Rectangle.intersection yields a non-positive width or height when the areas don't overlap,
    // e.g. hover (0,0,10,10) against clip (20,0,10,10) gives width -10, so painting is skipped.
    final Rectangle rect = hi.intersection(g.getClipBounds());
    if (rect.width <= 0 || rect.height <= 0) return;

    g.setColor(ChartColors.CHART_THEME.highlightColor);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
  }

  @Override
  public void paint(Graphics2D g, Object object, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    paintHighlight(g, (GraphCanvas<?>) object, width, height);
  }
}
