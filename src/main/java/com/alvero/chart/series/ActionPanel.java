/*
 * Builds a transparent, right-aligned strip that holds one button; pressing the button fakes a
 * right-button press on the plot canvas, so the chart's own popup handling opens its menu.
 */
package com.alvero.chart.series;

import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Small tool bar pinned to a chart's top right corner (see OverlayLayout). Its button opens the
 * chart's context menu, the same menu a right click on the plot shows.
 */
public final class ActionPanel extends JPanel {
  public ActionPanel(CurveChart<?> chart) {
    super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    setOpaque(false);
    JButton menu = new JButton("\u2026");
    menu.setToolTipText("Chart options");
    menu.setMargin(new java.awt.Insets(0, 4, 0, 4));
    // Not focusable, so a click leaves keyboard focus where it was.
    menu.setFocusable(false);
    menu.addActionListener(e -> {
      GraphCanvas<?> plot = chart.getPlotArea();
      // The button's bottom-left corner in plot coordinates, so the menu opens just below the
      // button.
      java.awt.Point at = javax.swing.SwingUtilities.convertPoint(menu, 0, menu.getHeight(), plot);
      // popupTrigger is true and the button is BUTTON3, which matches what the plot's listener
      // gets on a real right press.
      plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
              at.x, at.y, 1, true, MouseEvent.BUTTON3));
    });
    add(menu);
  }
}
