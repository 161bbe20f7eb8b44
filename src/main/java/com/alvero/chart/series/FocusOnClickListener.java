/*
 * On every mouse press, asks for keyboard focus within the window for the chart's plot canvas;
 * build() attaches it when mouse focus is enabled.
 */
package com.alvero.chart.series;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FocusOnClickListener extends MouseAdapter {

  final GraphCanvas canvas;
  final ChartBuilder builder;

  FocusOnClickListener(ChartBuilder builder, GraphCanvas canvas) {
    this.builder = builder;
    this.canvas = canvas;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    canvas.requestFocusInWindow();
  }
}
