/*
 * Re-lays out the dialog stack's windows whenever the component it listens to is resized.
 */
package com.alvero.n.menu;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
  final DialogStack stack;

  ResizeListener(DialogStack stack) {
    super();
    this.stack = stack;
  }

  @Override public void componentResized(ComponentEvent e) {
    stack.relayout();
  }
}
