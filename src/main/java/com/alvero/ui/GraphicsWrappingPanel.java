/*
 * Panel that paints itself and its children through a Graphics wrapped by GraphicsWrappers, and
 * unwraps it in a finally block even when painting throws.
 */
package com.alvero.ui;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

final class GraphicsWrappingPanel extends JPanel {
  GraphicsWrappingPanel(LayoutManager lm) {
    super(lm);
  }

  @Override
  public void paint(Graphics g) {
    Graphics gg = GraphicsWrappers.wrap(g);
    try {
      super.paint(gg);
    } finally {
      GraphicsWrappers.unwrap(gg);
    }
  }
}
