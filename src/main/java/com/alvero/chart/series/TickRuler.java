/*
 * Paints a vertical ruler for one AxisScale beside a chart's plot area. The ruler subscribes to
 * the scale, and each change rebuilds its list of majorEvery ticks with measured labels and resets
 * its size cache. Painting places each tick at the scale's tickPosition, translated from plot-area
 * into ruler coordinates so ticks stay level with the plot. The preferred width comes from
 * RulerSizer, which reads the same tick list and labelPadding.
 */
package com.alvero.chart.series;

import com.alvero.ui.Fonts;
import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.TextFieldTheme;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.Lazy;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Vertical ruler showing the ticks and labels of an {@link AxisScale}.
 */
public final class TickRuler
  extends JComponent {

  public TickRuler(AxisScale scale, CurveChart<?> axis) {
    if (scale == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axis == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.scale = scale;
    this.axis = axis;

    // Field initializers for ticks and sizer have already run, so registering and then calling
    // refreshTicks here is valid.
    scale.addListener(new RulerScaleListener(this));

    setOpaque(true);
    GraphicsUtils.enableTextAntialiasing(this);

    labelPadding = Spacing.toPixels(.25);

    refreshTicks();
  }

  private String formatLabel(long v) {
    String label = Formats.formatValue(v, scale.getUnit());
    if (label == null) throw new IllegalStateException("Method must not return null");
    return label;
  }

  final void refreshTicks() {
    sizer.reset();

    ticks.clear();

    final TextFieldTheme theme = LafTheme.TEXT_FIELD;
    final FontMetrics m = getFontMetrics(theme.font);

    final AxisScale scale = this.scale;

    long value;
    // The loop runs over majorEvery, not tickCount, so it matches the indexes that tickPosition
    // and tickValue expect.
    final int tickCount = scale.getMajorEvery();
    for (int i = 0; i < tickCount; i++) {
      value = Assertions.toLong(scale.tickValue(i));
      String label;
      int labelWidth;

      // With majorEvery 5 and max 400, the values are 0, 100, 200, 300 and 400. Indexes 0, 2 and 4
      // are major and labeled. Indexes 1 and 3 are minor and unlabeled.
      final boolean major = scale.isMajorTick(i);
      if (major) {
        // Zero skips the formatter and is shown as "0".
        label = value != 0 ? formatLabel(value) : "0";
        labelWidth = m.stringWidth(label);
      } else {
        label = null;
        labelWidth = -1;
      }

      final TickInfo tick = new TickInfo(major, label, labelWidth);
      ticks.add(tick);
    }

    // Revalidating lets the new label widths reach the preferred width computed by the reset
    // sizer.
    revalidate();
    repaint();
  }

  private int toLocalY(int y) {
    // Tick positions are in plot-area coordinates, so they are moved into this ruler's space to
    // line up with the plotted values.
    return SwingUtilities.convertPoint(axis.getPlotArea(), 0, y, this).y;
  }

  protected void paintComponent(final Graphics g) {
    final Graphics2D g2 = (Graphics2D) g;

    final TextFieldTheme theme = LafTheme.TEXT_FIELD;

    // The clip is filled first so the background is painted even when there are no ticks.
    final Rectangle r = g2.getClipBounds();
    g2.setColor(theme.getPanelBackground());
    g2.fillRect(r.x, r.y, r.width, r.height);

    final int tickCount = ticks.size();
    final AxisScale scale = this.scale;
    // ticks is rebuilt only by refreshTicks, so its size is expected to equal majorEvery.
    if (scale.getMajorEvery() != tickCount) Asserts.fail();

    if (tickCount == 0) return;

    g2.setColor(theme.axisColor);
    g2.setFont(theme.font);
    final Insets insets = getInsets();
    // One pixel inside the right inset; the axis line and the right ends of the ticks share this
    // x.
    final int labelRight = getWidth() - insets.right - 1;

    // Index 0 is the bottom tick, so the line runs from one pixel below it up to the top tick.
    g2.drawLine(labelRight, toLocalY(scale.tickPosition(0) + 1),
                labelRight, toLocalY(scale.tickPosition(tickCount - 1)));

    for (int i = 0; i < tickCount; i++) {
      final TickInfo tick = ticks.get(i);
      int y = toLocalY(scale.tickPosition(i));
      // Applies the same one-pixel shift as the axis line, so the bottom tick meets the line's
      // end.
      if (i == 0) ++y;

      // major ticks are 5 pixels long, minor ticks 2
      g2.setColor(theme.tickColor);
      if (tick.major) {
        g2.drawLine(labelRight - 5, y,
                    labelRight - 1, y);
      } else {
        g2.drawLine(labelRight - 2, y,
                    labelRight - 1, y);
      }

      if (tick.major && tick.label != null) {
        final int capHeight = Fonts.getCapHeight();
        final int height = getHeight();
        final int visualY = Assertions.toInt(((double) capHeight) / 2.0);
        // Adding half the cap height centers the label on the tick; the clamps keep the top
        // label's caps and the bottom baseline inside the ruler.
        y = Math.min(y + visualY, height - 1);
        y = Math.max(y, capHeight);

        g2.setColor(theme.getTextForeground());
        // The label ends labelPadding to the left of the 5-pixel major tick, which is the room
        // RulerSizer reserves.
        GraphicsUtils.drawString(
          this, g2, tick.label, -1,
          labelRight - 5 - labelPadding - tick.labelWidth, y
        );
      }
    }
  }

  public final Dimension getPreferredSize() {
    return (Dimension) sizer.get();
  }

  public void setBorder(Border border) {
    // Insets enter the preferred size, so the cached size is reset when the border changes.
    sizer.reset();
    super.setBorder(border);
  }

  private final AxisScale scale;
  private final CurveChart<?> axis;
  final int labelPadding;
  /**
   * Initial capacity matches the default majorEvery of 5.
   */
  final ArrayList<TickInfo> ticks = new ArrayList<TickInfo>(5);
  private final Lazy sizer = new RulerSizer(this, null);
}
