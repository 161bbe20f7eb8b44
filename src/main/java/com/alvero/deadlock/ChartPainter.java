package com.alvero.deadlock;

import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.GraphicsUtils;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.ui.theme.chart.ChartTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static com.alvero.youmonitor.dashboard.ChartColors.CHART_THEME;

/**
 * Stateless painting and bounds helpers for time charts. Colors and strokes come from CHART_THEME,
 * and x positions come from TimeModel.timeToTick.
 */
public final class ChartPainter {

    /**
     * Null-tolerant union. It returns the other argument when one is null, and null only when both
     * are. This lets an accumulated region start as null.
     */
    public static Rectangle unionOf(Rectangle r1, Rectangle r2) {
        if (r1 == null) {
            return r2;
        }
        if (r2 == null) {
            return r1;
        }
        return r1.union(r2);
    }

    /**
     * Paints a highlight band over the chart for the currently hovered time point.
     *
     * The band is drawn using the highlight color from the chart theme.
     *
     * @param g graphics context used for painting
     * @param chartComp chart component where the highlight is drawn
     * @param timeAxis time axis ruler used for coordinate conversion
     * @param selection selection model containing hovered time data
     * @param y vertical position of the highlighted area
     * @param height height of the highlight band
     */
    public static void paintHighlight(Graphics g, JComponent chartComp, TimeRuler timeAxis,
                                      SelectionModel selection, int y, int height) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (chartComp == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (timeAxis == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }

        final TimePoint hover = selection.getHovered();
        if (hover == null) {
            return;
        }

        // Use highlight color defined in the chart theme
        g.setColor(CHART_THEME.highlightColor);

        final TimeModel model = timeAxis.getModel();

        // Convert time bounds into pixel positions of the chart component
        final int startX = SwingUtilities.convertPoint(timeAxis, model.timeToTick(hover.time), 0, chartComp).x;
        final int endX = SwingUtilities.convertPoint(timeAxis, model.timeToTick(hover.end), 0, chartComp).x;

        // The width includes both end pixels: start 10 and end 14 give a width of 5. When both
        // ends map to the same tick, the band is one pixel wide.
        g.fillRect(startX, y, endX - startX + 1, height);
    }

    /**
     * Computes pixel bounds of a time interval in the chart.
     *
     * The method converts two {@link TimePoint} values into a rectangular
     * interval aligned with the time axis.
     *
     * @param host the chart component
     * @param model time model providing time-to-pixel conversion
     * @param a first time point
     * @param b second time point
     * @return rectangle representing the time interval bounds
     */
    public static Rectangle rangeBounds(JComponent host, TimeModel model, TimePoint a, TimePoint b) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (a == null && b == null) {
            Asserts.fail();
        }

        // Build time interval from available points
        final TimeInterval span = TimeInterval.union(a, b);
        if (span == null) {
            Asserts.fail();
        }

        // Convert time to pixel ticks
        final int xMin = model.timeToTick(span.start);
        final int xMax = model.timeToTick(span.end);

        // The width includes both ends, and the rectangle spans the full host height from y = 0.
        Rectangle bounds = new Rectangle(xMin, 0, xMax - xMin + 1, host.getHeight());
        if (bounds == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return bounds;
    }

    /**
     * Paints a vertical marker at the currently selected (primary) timestamp.
     *
     * The marker is drawn as a vertical line spanning the given height.
     *
     * @param g graphics context
     * @param host chart component
     * @param axis time axis used for coordinate conversion
     * @param sel selection model containing primary timestamp
     * @param top top Y coordinate
     * @param height height of the marker
     */
    public static void paintMarker(Graphics2D g, JComponent host, TimeRuler axis,
                                   SelectionModel sel, int top, int height) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (host == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (axis == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (sel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }

        final TimePoint time = sel.getPrimary();
        if (time == null) {
            return;
        }

        // The wrapper restores the color and stroke in the finally block, so the caller's
        // Graphics2D never keeps the marker styling, even if drawing throws.
        final RestoringGraphics2D rg = new RestoringGraphics2D(g);
        try {
            // Use marker styling from chart theme
            rg.setColor(CHART_THEME.markerColor);
            rg.setStroke(CHART_THEME.markerStroke);
            final int x = SwingUtilities.convertPoint(axis, axis.getModel().timeToTick(time.time), 0, host).x;
            // The line stays inside the band: top 0 with height 50 draws rows 0 through 49.
            rg.drawLine(x, top, x, top + height - 1);
        } finally {
            // Restore original graphics state
            rg.restore();
        }
    }

    /**
     * Computes pixel bounds for a selected time span in the chart.
     *
     * Handles cases where only one or both points are defined.
     *
     * @param host chart component
     * @param model time model
     * @param anchor starting time point
     * @param focus ending time point
     * @return rectangle representing selected span or null if no point is given
     */
    public static Rectangle spanBounds(JComponent host, TimeModel model,
                                       TimePoint anchor, TimePoint focus) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Returns null rather than an empty rectangle when neither point is set, which matches
        // what unionOf accepts.
        if (anchor == null && focus == null) {
            return null;
        }

        final long leftTime;
        final long rightTime;

        // Normalize time boundaries depending on available points
        if (anchor != null) {
            if (focus != null) {
                // min and max give a positive width even when focus lies before anchor.
                leftTime = Math.min(anchor.time, focus.time);
                rightTime = Math.max(anchor.time, focus.time);
            } else {
                // With a single point, the result is a one-pixel-wide rectangle.
                leftTime = rightTime = anchor.time;
            }
        } else {
            // focus must be non-null here (checked earlier)
            leftTime = rightTime = focus.time;
        }

        // Convert time to pixel ticks
        final int xMin = model.timeToTick(leftTime);
        final int xMax = model.timeToTick(rightTime);

        return new Rectangle(xMin, 0, xMax - xMin + 1, host.getHeight());
    }

    /**
     * Draws a boundary marker about dashWidth pixels wide around x. For example, x 100 with
     * dashWidth 4 gives left 98, right 102 and center 100. The dash lines cover both ends, which
     * is dashWidth + 1 pixels.
     */
    private static void drawDashedMarker(Graphics g, int x, int top, int bottom) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final int halfWidth = (int) (CHART_THEME.dashWidth / 2.0);
        final int left = x - halfWidth;
        final int right = left + CHART_THEME.dashWidth;
        final int center = (int) ((left + right) / 2.0 + 0.5);

        // Skip drawing if marker is outside visible clip area
        final Rectangle clip = g.getClipBounds();
        // Skips the marker only when it lies entirely left or right of the clip.
        if (right < clip.x || left > clip.x + clip.width) {
            return;
        }

        g.setColor(CHART_THEME.dashedColor);

        // Draw horizontal dashes on every other row
        for (int y = top; y <= bottom; y += 2) {
            g.drawLine(left, y, right, y);
        }

        // Draw vertical center line
        g.drawLine(center, top, center, bottom);
    }

    public static void paintRange(Graphics g, SelectionModel sel, TimeModel tm, int offset, int top, int height) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (sel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (tm == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        final TimeInterval span = sel.getInterval();
        if (span == null) {
            return;
        }

        g.setColor(CHART_THEME.rangeColor);

        // Convert time interval to pixel bounds
        final int start = offset + tm.timeToTick(span.start);
        final int end = offset + tm.timeToTick(span.end);

        // The width includes both end pixels, as in the other painters.
        g.fillRect(start, top, end - start + 1, height);

        final int bottom = top + height - 1;

        // Draw dashed boundaries at start and end
        drawDashedMarker(g, start, top, bottom);
        drawDashedMarker(g, end, top, bottom);
    }

    /**
     * Computes pixel bounds of the union of two time intervals, widened by the dashed marker width
     * on both sides.
     *
     * @param host chart component
     * @param model time model
     * @param a first interval
     * @param b second interval
     * @return rectangle covering both intervals and their boundary markers
     */
    public static Rectangle intervalBounds(JComponent host, TimeModel model, TimeInterval a, TimeInterval b) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (a == null && b == null) {
            Asserts.fail();
        }

        final TimeInterval span = TimeInterval.union(a, b);
        if (span == null) {
            Asserts.fail();
        }

        final ChartTheme theme = CHART_THEME;
        // Widened by dashWidth on each side to cover the dashed markers that paintRange draws past
        // the interval ends. For example, ticks 100 to 200 with dashWidth 4 give 96 to 204, a
        // width of 109.
        final int xMin = model.timeToTick(span.start) - theme.dashWidth;
        final int xMax = model.timeToTick(span.end) + theme.dashWidth;

        return new Rectangle(xMin, 0, xMax - xMin + 1, host.getHeight());
    }

    /**
     * Draws dotted vertical grid lines every 100 pixels within the visible clip.
     */
    public static void paintGridLines(Graphics g, Component host) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (host == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Lines are placed at multiples of 100 counted from the host's x = 0, not from the clip,
        // so partial repaints draw them at the same positions.
        final int step = 100;

        g.setColor(CHART_THEME.gridColor);

        final Rectangle clip = g.getClipBounds();
        final int top = clip.y;
        // The bottom is clamped so dots never go past the host's last row.
        final int bottom = Math.min(clip.y + clip.height - 1, host.getHeight() - 1);

        final int leftLimit = clip.x;
        final int rightLimit = Math.min(clip.x + clip.width, host.getWidth() - 1);

        // Index 1 is the minimum, so there is never a line at x = 0. For example, clip x 250,
        // width 300 and host width 1000 give indices 2 to 5. x = 200 is dropped by the range
        // check, leaving lines at 300, 400 and 500.
        final int firstIndex = Math.max(leftLimit / step, 1);
        final int lastIndex = rightLimit / step;

        for (int i = firstIndex; i <= lastIndex; i++) {
            final int x = step * i;

            if (x < leftLimit || x > rightLimit) {
                continue;
            }

            GraphicsUtils.drawDottedVLine(g, x, top, bottom);
        }
    }

    /**
     * True when value is at least 3% of total. This uses float division: with total 0, a positive
     * value gives Infinity (true) and 0 gives NaN (false).
     */
    public static boolean isSignificant(long value, long total) {
        final float fraction = (float) value / total;
        return fraction >= 0.03f; // threshold = 3%
    }

    /**
     * Stops at the first enabled record. An iterator with no active records yields false.
     */
    public static boolean hasFlaggedEntries(SnapshotDatabase src) {
        if (src == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        BlockIterator iterator = src.getRowIterator(-1);

        while (iterator.isActive()) {
            boolean enabled = iterator.next().enabled;
            if (enabled) {
                return true;
            }
        }

        return false;
    }
}
