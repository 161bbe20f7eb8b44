/*
 * Handles link clicks on one notification: when the clicked action string is "close", it asks the
 * given NotificationManager to dismiss that same alert, and it ignores every other action.
 */
package com.alvero.actions;

import com.alvero.ui.HyperlinkHandler;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;

class AlertCloseListener extends HyperlinkHandler {
    private final NotificationManager notificationManager;
    private final NotificationModel alert;

    public AlertCloseListener(AlertsDemoAction owner, NotificationManager notificationManager, NotificationModel alert) {
        this.notificationManager = notificationManager;
        this.alert = alert;
    }

    @Override
    public void onAction(String action) {
        // The literal is compared first, so a null action simply falls through.
        if ("close".equals(action)) {
            notificationManager.dismiss(alert);
        }
    }
}
