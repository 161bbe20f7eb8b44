/*
 * Link handler attached to a notification: when the link's action string equals close, it asks the
 * notification manager to dismiss that same notification, and any other action string is ignored.
 */
package com.alvero.actions;

import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.ui.HyperlinkHandler;

class ClosePanelListener extends HyperlinkHandler {
  /**
   * Manager and model are kept together so the handler dismisses exactly the notification it was
   * registered on.
   */
  final NotificationManager notifier;
  final NotificationModel message;

  final StartIisAction action;

  public ClosePanelListener(StartIisAction action, NotificationManager manager, NotificationModel message) {
    this.action = action;
    this.notifier = manager;
    this.message = message;
  }

  @Override public void onAction(String action) {
    if (action == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if ("close".equals(action)) {
      this.notifier.dismiss(this.message);
    }
  }
}
