/*
 * Handles links in the notification StopIisAction shows: a click on the link named "close"
 * dismisses that notification through the manager given here, and any other link name is ignored.
 */
package com.alvero.actions;

import com.alvero.ui.HyperlinkHandler;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;

class IisCloseListener extends HyperlinkHandler
{
  final NotificationManager notificationManager;
  final NotificationModel   notification;

  public IisCloseListener (StopIisAction action, NotificationManager notificationManager, NotificationModel notification)
  {
    this.notificationManager = notificationManager;
    this.notification = notification;
  }

  @Override
  public void onAction (String link)
  {
    if ("close".equals (link)) notificationManager.dismiss (notification);
  }
}
