/*
 * Fills the clip with the theme background, but only when the canvas reports itself opaque; a
 * non-opaque canvas is left untouched so whatever lies beneath shows through.
 */
package com.alvero.chart.painters;

import com.alvero.chart.series.GraphCanvas;
import com.alvero.youmonitor.dashboard.ChartColors;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class OpaqueBackgroundPainter<RecordType> implements Painter {

  public void paintBackground(Graphics2D graphics, GraphCanvas<?> canvas, int width, int height) {
    if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (!canvas.isOpaque()) return;

    // Only the clip is filled, not the full width by height, so a repaint of a small region costs
    // only that region.
    final Rectangle clip = graphics.getClipBounds();
    graphics.setColor(ChartColors.CHART_THEME.getBackground());
    graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
  }

  @Override
  public void paint(Graphics2D g, Object object, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    paintBackground(g, (GraphCanvas<?>) object, width, height);
  }
}
