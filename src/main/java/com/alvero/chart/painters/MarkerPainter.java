/*
 * Fills and then outlines a RangeShape placed one pixel left of record 0's x, spanning the height
 * minus one. The shape is one field reused across calls, so its bounds and straight flag are set
 * again before each use. No marker is painted without records or while the source count is -1.
 */
package com.alvero.chart.painters;

import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.series.RangeShape;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.youmonitor.dashboard.ChartColors;

import java.awt.Graphics2D;

import javax.swing.Painter;

/**
 * Paints a marker at the position of the first record.
 */
public final class MarkerPainter<RecordType> implements Painter {
  private final RangeShape outline = new RangeShape();

  public void paintOutline(Graphics2D graphics, GraphCanvas<?> canvas, int width, int height) {
    if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final SampledRecordSource share = canvas.getModel().getTimeIndex();
    if (share.getCount() == 0) return;
    if (share.getSource().getCount() == -1) return;

    final int midX = canvas.toPixel(0) - 1;
    // Skipped when the marker's x lies left of the clip.
    if (midX < graphics.getClipBounds().x) return;

    final int size = height - 1;
    outline.setBounds(midX, 0, size);

    // fill
    outline.setStraight(true);
    // The same shape is filled with straight set and outlined with it cleared; each flag change
    // must precede its own paint call.
    graphics.setColor(ChartColors.CHART_THEME.markerFill);
    graphics.fill(outline);

    // outline
    outline.setStraight(false);
    graphics.setColor(ChartColors.CHART_THEME.markerOutline);
    graphics.draw(outline);
  }

  @Override
  public void paint(Graphics2D g, Object object, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    paintOutline(g, (GraphCanvas<?>) object, width, height);
  }
}
