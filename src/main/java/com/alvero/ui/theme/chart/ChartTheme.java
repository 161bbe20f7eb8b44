/*
 * Groups the time charts' paint settings as public final fields, mostly SwitchableColor pairs. The
 * one method reads the plot background from the current look and feel on every call, so no value
 * is cached here.
 */
package com.alvero.ui.theme.chart;

import com.alvero.ui.SwitchableColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.swing.UIManager;

/**
 * Colors and strokes of the time charts' plot and overlays: background, grid, hover highlight,
 * the selected-time marker, the dashed range ends, the selected range and the event markers.
 */
public final class ChartTheme {
  /**
   * Low alpha values (24 and 32 of 255) keep the hover highlight translucent, so the plot stays
   * visible beneath it; rangeColor does the same with 40 and 50.
   */
  public final Color highlightColor = new SwitchableColor(new Color(0, 0, 0, 24), new Color(255, 255, 255, 32));
  public final Color markerColor = new SwitchableColor(new Color(59, 76, 213), new Color(121, 134, 203));
  public final Stroke markerStroke = new BasicStroke(1.0f);
  public final int dashWidth = 4;
  public final Color dashedColor = new SwitchableColor(new Color(120, 120, 120), new Color(160, 160, 160));
  public final Color rangeColor = new SwitchableColor(new Color(59, 76, 213, 40), new Color(121, 134, 203, 50));
  public final Color gridColor = new SwitchableColor(new Color(220, 220, 220), new Color(80, 80, 80));
  public final Color markerFill = new SwitchableColor(new Color(255, 224, 130), new Color(120, 100, 40));
  public final Color markerOutline = new SwitchableColor(new Color(200, 150, 0), new Color(200, 170, 60));

  /** Plot background: the look and feel's text background. */
  public Color getBackground() {
    // UIManager.getColor returns null when the key is not set, and white is used then.
    Color color = UIManager.getColor("TextField.background");
    return color != null ? color : Color.WHITE;
  }
}
