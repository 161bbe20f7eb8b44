/*
 * Paints a horizontal time axis for a TimeModel: a short tick every 10 pixels and, on every tenth
 * tick, a longer tick with a label from the pluggable TimeFormatter. A SelectionModel range, if
 * set, is drawn under the ticks, and its marker is drawn over them. The ruler listens to the model
 * through a RevalidatingListener and to the current range through one SelectionRepainter, which
 * setRange moves from range to range. Preferred width equals the model's tick count, and the
 * height fits the long tick plus one line of cap-height text.
 */
package com.alvero.deadlock;

import com.alvero.ui.Fonts;
import com.alvero.ui.GraphicsUtils;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.TextFieldTheme;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Draws divisions for a time-dimensioned axis.
 */

public class TimeRuler extends JComponent {
  private static final int LOWER_TICK_HEIGHT = 2;
  private final TimeModel model;
  private TimeFormatter formatter;
  private SelectionModel range;
  private final SelectionRepainter listener;

  public TimeRuler(TimeModel timeModel) {
    if (timeModel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    model = timeModel;
    // A single listener instance is kept so that setRange can detach it from the previous range.
    listener = new SelectionRepainter(this, this);
    timeModel.addListener(new RevalidatingListener(this));
    setOpaque(true);
    GraphicsUtils.enableTextAntialiasing(this);
  }

  public final TimeModel getModel() {
    TimeModel result = model;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public final TimeFormatter getFormatter() {
    return formatter;
  }

  public final void setFormatter(TimeFormatter strategy) {
    formatter = strategy;
    repaint();
  }

  public final SelectionModel getRange() {
    return range;
  }

  public final void setRange(SelectionModel range) {
    SelectionModel prev = this.range;
    if (prev != null) {
      // Detaches from the old range before attaching to the new one, so an old selection no longer
      // triggers repaints of this ruler.
      prev.removeListener(listener);
    }
    this.range = range;
    if (range != null) {
      range.addListener(listener);
    }
    repaint();
  }

  private void paintRange(Graphics2D g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (range != null) {
      ChartPainter.paintMarker(g, this, this, range, 0, getHeight());
    }
  }

  private void paintRangeTo(Graphics g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (range != null) {
      ChartPainter.paintHighlight(g, this, this, range, 0, getHeight());
    }
  }

  private void paintModelRange(Graphics2D g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (range != null) {
      ChartPainter.paintRange(g, range, model, 0, 0, getHeight());
    }
  }

  @Override
  protected void paintComponent(Graphics rawGraphics) {
    // Paint order matters: the background comes first, then the range highlight and the model
    // range, then the axis, ticks and labels, and finally the marker so that it stays on top of
    // the ticks.
    Graphics2D graphics = (Graphics2D) rawGraphics;
    TextFieldTheme theme = LafTheme.TEXT_FIELD;
    Rectangle clip = graphics.getClipBounds();
    if (isOpaque()) {
      graphics.setColor(theme.getBackground());
      graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
    }
    paintRangeTo(graphics);
    paintModelRange(graphics);
    graphics.setColor(theme.axisColor);
    Font font = theme.font;
    FontMetrics metrics = getFontMetrics(font);
    graphics.setFont(font);
    graphics.drawLine(clip.x, 0, clip.x + clip.width, 0);
    // a small tick every 10 px, every 10th tick is a long one with a label
    int startRow = Math.max(0, (clip.x - 100) / 10 - 2);
    int endRow = (clip.x + clip.width + 100) / 10;
    for (int tick = startRow; tick < endRow; tick++) {
      int x0 = tick * 10;
      if (tick % 10 == 0) {
        graphics.setColor(theme.tickColor);
        graphics.drawLine(x0, 1, x0, 5);
        // Converts the pixel position to time, and the label is then centered on x0 by subtracting
        // half its width.
        long ms = model.tickToTime(x0);
        String s = formatter != null ? formatter.format(ms, tick) : null;
        if (s != null) {
          graphics.setColor(theme.getLabelColor());
          int x = x0 - metrics.stringWidth(s) / 2;
          // The baseline sits below the 5 px long tick, with a 2 px gap plus the cap height, which
          // matches the height used in getPreferredSize.
          GraphicsUtils.drawString(this, graphics, s, -1, x, 5 + 2 + Fonts.getCapHeight());
        }
      } else {
        graphics.setColor(theme.tickColor);
        graphics.drawLine(x0, 1, x0, 1 + LOWER_TICK_HEIGHT - 1);
      }
    }
    paintRange(graphics);
  }

  @Override
  public final Dimension getPreferredSize() {
    int w = model.getTicks();
    // Height is the 5 px tick, plus a 2 px gap, plus the cap height, plus a 3 px bottom margin.
    return new Dimension(w, 5 + 2 + Fonts.getCapHeight() + 3);
  }
}
