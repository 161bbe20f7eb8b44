/*
 * Re-runs NotificationManager.updateLayout whenever the frame's layered pane is resized, keeping
 * the notification stack pinned in place.
 */
package com.alvero.n.notification;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeHandler extends ComponentAdapter {
  final NotificationManager manager;

  ResizeHandler(NotificationManager manager) {
    this.manager = manager;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    manager.updateLayout();
  }
}
