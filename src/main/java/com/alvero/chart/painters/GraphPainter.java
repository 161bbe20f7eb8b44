/*
 * Draws the visible curves of a chart into the clip area in five passes: translucent fills,
 * stroked lines, 3x3 markers on highlighted series, then bars and dotted vertical steps for
 * boolean-axis series. The fill pass walks the records from just before the clip's left edge to
 * the first one past its right edge, computing y positions through the canvas and adding them to
 * one SeriesShape per visible series. The later passes read those points back from the shapes.
 * Visible curves and visible renderers are paired by index, so both lists must have the same
 * length and order.
 */
package com.alvero.chart.painters;

import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesShape;
import com.alvero.deadlock.GraphUtils;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.List;

import javax.swing.Painter;

public final class GraphPainter<RecordType> implements Painter {
  /**
   * Shared source-over composite at 0.3 alpha, set only while fills are painted so the lines drawn
   * afterwards stay solid.
   */
  private static final AlphaComposite fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

  /**
   * height is the baseline that the lowest filled series is filled down to; nothing is drawn when
   * no curve is visible or the time index is empty.
   */
  public void paintGraph(Graphics2D chartGraphics, GraphCanvas<?> canvas, int width, int height) {
    if (chartGraphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final CurveChart model = canvas.getModel();
    final List<Series> series = model.getVisibleCurves();
    final int seriesCount = series.size();
    if (seriesCount == 0) return;

    final SampledRecordSource recordSource = model.getTimeIndex();
    final int recordCount = recordSource.getCount();
    if (recordCount == 0) return;
    final TimeModel timeModel = model.getTimeScale();
    final RestoringGraphics2D g = new RestoringGraphics2D(chartGraphics);
    final Rectangle clip = g.getClipBounds();
    // Time at the clip's left pixel; the starting record is found relative to it.
    final long windowStart = timeModel.tickToTime(clip.x);

    // start rendering with offset X slightly lower than visible area
    int initIndex = GraphUtils.nearestIndex(recordSource, windowStart);
    // A negative nearest index is reported through Asserts.fail.
    if (initIndex < 0) Asserts.fail();
    // Steps back until a record lies before windowStart, or index 0 is reached, so the segment
    // crossing the left edge is drawn; e.g. timestamps 0, 10, 20, 30 with windowStart 20 and
    // nearest index 2 move back to index 1.
    while (initIndex > 0 && recordSource.getTimestamp(initIndex) >= windowStart) {
      initIndex--;
    }

    // prepare shapes
    final List<SeriesShape> rendererList = model.getVisibleRenderers();
    // Renderer i draws series i, so a length mismatch is reported through Asserts.fail.
    if (series.size() != rendererList.size()) Asserts.fail();

    for (int i = 0, rendererListSize = rendererList.size(); i < rendererListSize; i++) {
      final SeriesShape renderer = rendererList.get(i);
      // Each shape learns the record index of its first point; later passes map offsetOf(pi) back
      // to x with canvas.toPixel.
      renderer.setOffset(initIndex);
    }

    // AA on
    final Object previousAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Saved so the translucent composite is undone before lines are stroked.
    final Composite fillCompositeSave = g.getComposite();

    // Seeds seriesPath with every series' y at initIndex and adds them as each shape's first
    // point.
    int seriesX = canvas.toPixel(initIndex);
    int[] seriesPath = new int[seriesCount];
    canvas.layoutPositions(initIndex, seriesPath);
    for (int i = 0; i < seriesPath.length; i++) {
      final SeriesShape renderer = rendererList.get(i);
      renderer.add(seriesPath[i]);
    }

    // seriesPath holds the previous record's y values and nextSeriesPath the current one; they are
    // swapped after each step rather than reallocated.
    int[] nextSeriesPath = new int[seriesCount];

    // translucent fill composite
    g.setComposite(fillComposite);
    final int maxX = clip.x + clip.width;
    // fill with color, for visible areas only
    int[] xPoints = new int[4];
    int[] yPoints = new int[4];
    // The test uses the previous x, so the loop ends right after adding the first record past the
    // clip's right edge, keeping the segment that reaches the edge; it also stops at the last
    // record.
    for (int i = initIndex + 1; i < recordCount && seriesX <= maxX; i++) {
      final int nextX = canvas.toPixel(i);
      final int[] nextSeriesPath1 = nextSeriesPath;
      canvas.layoutPositions(i, nextSeriesPath1);

      for (int k = 0; k < nextSeriesPath1.length; k++) {
        final SeriesShape renderer = rendererList.get(k);
        renderer.add(nextSeriesPath1[k]);
      }

      // fill polygons, each filled series down to the previous filled one
      int prevY0 = height;
      int prevY1 = height;

      // prevY0 and prevY1 start at the bottom edge; each filled series fills the quad between its
      // own segment and that of the filled series before it, stacking the areas.
      for (int k = 0; k < seriesCount; k++) {
        final Series s = series.get(k);
        if (s.axis.isFilled()) {
          final int y0 = prevY0;
          // Boolean series use the new value at both top corners, giving a flat step: a change
          // from 40 to 20 between x 100 and 110 fills (100,prev), (100,20), (110,20), (110,prev).
          final int y1 = s.axis.isBoolean() ? nextSeriesPath1[k] : seriesPath[k];
          final int y2 = nextSeriesPath1[k];
          final int y3 = prevY1;

          xPoints[0] = seriesX;
          yPoints[0] = y0;
          xPoints[1] = seriesX;
          yPoints[1] = y1;
          xPoints[2] = nextX;
          yPoints[2] = y2;
          xPoints[3] = nextX;
          yPoints[3] = y3;

          g.setColor(s.color);
          g.fillPolygon(xPoints, yPoints, 4);

          // Only filled series move the baseline; unfilled ones leave it for the next filled
          // series.
          prevY0 = y1;
          prevY1 = y2;
        }
      }

      // swap buffers
      seriesX = nextX;
      final int[] tmp = seriesPath;
      seriesPath = nextSeriesPath1;
      nextSeriesPath = tmp;
    }
    g.setComposite(fillCompositeSave);

    // paint graph lines
    final Stroke stroke = g.getStroke();
    try {
      for (int i = 0; i < seriesCount; i++) {
        final Series s = series.get(i);
        // Boolean series are not stroked; they are drawn as bars and dotted steps below.
        if (s.axis.isBoolean()) continue;

        final Stroke s1 = s.getStroke();
        // A series without its own stroke gets a butt-capped, miter-joined stroke of its width.
        g.setStroke(s1 != null ? s1 : new BasicStroke(s.getWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        g.setColor(s.color);
        final SeriesShape renderer = rendererList.get(i);
        g.draw(renderer);
      }
    } finally {
      // Restored in finally so a failure while drawing one series still leaves the caller's stroke
      // in place.
      g.setStroke(stroke);
    }

    // draw highlighted points with 3x3 pixels
    g.disableAntialias();
    // Antialiasing was just switched off so markers and bars land on whole pixels; the hint saved
    // earlier is put back at the end.
    for (int i = 0; i < seriesCount; i++) {
      final Series s = series.get(i);
      if (s.axis.isBoolean()) continue;

      if (!s.isHighlighted()) continue;

      final SeriesShape renderer = rendererList.get(i);
      g.setColor(s.color);
      for (int pi = 0, rendererSize = renderer.size(); pi < rendererSize; pi++) {
        // Subtracting 1 from both x and y centres the 3x3 square on the point.
        final int px = canvas.toPixel(renderer.offsetOf(pi)) - 1;
        g.fillRect(px, renderer.valueAt(pi) - 1, 3, 3);
      }
    }

    // draw hline for bool axis
    for (int i = 0; i < seriesCount; i++) {
      final Series s = series.get(i);
      if (!s.axis.isBoolean()) continue;

      final SeriesShape renderer = rendererList.get(i);
      // Bars need two points: each point from 1 on is drawn from the previous point's x to its own
      // x at its own y, as thick as the series width.
      if (renderer.size() < 2) continue;
      g.setColor(s.color);
      final int height1 = (int) s.getWidth();
      int prevX = canvas.toPixel(renderer.offsetOf(0));
      for (int pi = 1, rendererSize = renderer.size(); pi < rendererSize; pi++) {
        final int currentX = canvas.toPixel(renderer.offsetOf(pi));
        g.fillRect(prevX, renderer.valueAt(pi), currentX - prevX, height1);
        prevX = currentX;
      }
    }

    // connect to points with vlines for bool axis
    for (int i = 0; i < seriesCount; i++) {
      final Series s = series.get(i);
      // Filled boolean series already show their steps through the fill, so only unfilled ones get
      // dotted connectors.
      if (!s.axis.isBoolean() || s.axis.isFilled()) continue;

      final SeriesShape renderer = rendererList.get(i);
      if (renderer.size() < 2) continue;
      g.setColor(s.color);
      final int rendererHeight = (int) s.getWidth();
      final int offset = renderer.offsetOf(0);
      int currentX = canvas.toPixel(offset);
      // When the shape starts at record 0, the first connector runs from valueAt(1) to itself, so
      // no step is drawn before the first record.
      int currentY = offset > 0 ? renderer.valueAt(0) : renderer.valueAt(1);

      for (int pi = 1, rendererSize = renderer.size(); pi < rendererSize; pi++) {
        int y1 = renderer.valueAt(pi);
        // When the level rises on screen, the line starts at the bottom of the previous bar, width
        // minus 1 below its top.
        if (currentY > y1) currentY += rendererHeight - 1;
        GraphicsUtils.drawDottedVLine(g, currentX, currentY, y1);
        // The connector sits at the previous point's x, where the new level's bar begins.
        currentX = canvas.toPixel(renderer.offsetOf(pi));
        currentY = y1;
      }
    }

    // restore AA
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAA);
  }

  @Override
  public void paint(Graphics2D g, Object object, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // object must be a GraphCanvas; any other type fails the cast.
    paintGraph(g, (GraphCanvas<?>) object, width, height);
  }
}
