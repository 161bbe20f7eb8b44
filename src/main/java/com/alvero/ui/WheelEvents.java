/*
 * Static helpers for Shift-gated wheel handling: a component can test isShiftWheel and otherwise
 * hand the event to dispatchToAncestor.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse wheel helpers for components that take over the wheel only with Shift held.
 */
public final class WheelEvents {
  private WheelEvents() {
  }

  public static boolean isShiftWheel(MouseWheelEvent e) {
    return e.isShiftDown();
  }

  /**
   * Passes the event on to the nearest ancestor that listens to the wheel, such as the enclosing
   * scroll pane, since enabling wheel events on a component stops them from reaching its parents.
   */
  public static void dispatchToAncestor(MouseWheelEvent e) {
    Component source = e.getComponent();
    // The walk stops at the first ancestor with a wheel listener; if there is none, the event is
    // left unconsumed.
    for (Container parent = source.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getMouseWheelListeners().length > 0) {
        // The event is converted into the ancestor's coordinates before dispatch, then consumed.
        parent.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, parent));
        e.consume();
        return;
      }
    }
  }
}
