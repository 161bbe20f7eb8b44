/*
 * Checks every AWT event against the owner's current component, read afresh each time. Attaching
 * or clearing that component therefore takes effect on the next event, without registering this
 * listener again.
 */
package com.alvero.ui;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The application-wide listener of a GlobalClickTracker: hands on the mouse events of its attached
 * component and the components inside it (drags and releases go to the component pressed).
 */
final class MouseFilter implements AWTEventListener {
  final GlobalClickTracker owner;

  MouseFilter(GlobalClickTracker owner, Object unused) {
    this.owner = owner;
  }

  @Override
  public void eventDispatched(AWTEvent event) {
    // Non-mouse events, and events that arrive while no component is attached, are dropped.
    if (event instanceof MouseEvent && owner.component != null &&
        SwingUtilities.isDescendingFrom(((MouseEvent) event).getComponent(), owner.component)) {
      owner.dispatchClick((MouseEvent) event);
    }
  }
}
