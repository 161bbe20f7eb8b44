package com.alvero.ui;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/**
 * The application-wide listener of a GlobalClickTracker: hands every mouse event on to it.
 */
final class MouseFilter implements AWTEventListener {
  final GlobalClickTracker owner;

  MouseFilter(GlobalClickTracker owner, Object unused) {
    this.owner = owner;
  }

  @Override
  public void eventDispatched(AWTEvent event) {
    if (event instanceof MouseEvent) {
      owner.dispatchClick((MouseEvent) event);
    }
  }
}
