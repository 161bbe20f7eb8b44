/*
 * Handles link clicks in a snapshot notification. The notification is dismissed first. open then
 * opens the local file, while transfer and transfer_compressed copy it from the remote host and
 * register the copy with the session's platform info.
 */
package com.alvero.ui;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.util.ObjectRef;
import com.alvero.util.UnexpectedValueException;

import java.io.File;

class SnapshotActions extends HyperlinkHandler
{
  final NotificationManager manager;
  final NotificationModel model;
  final String path;
  final ProfilerPanel profilerPanel;

  public SnapshotActions(ProfilerPanel profilerPanel, NotificationManager manager, NotificationModel model, String path)
  {
    this.profilerPanel = profilerPanel;
    this.manager = manager;
    this.model = model;
    this.path = path;
  }

  @Override
  public void onAction(String action)
  {
    if (action == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Dismissal comes before dispatch, so it also happens for an unrecognised action name, which
    // then throws UnexpectedValueException.
    manager.dismiss(model);

    if ("open".equals(action))
    {
      OpenSnapshotAction.openSnapshot(new File(path));
    }
    else if ("transfer".equals(action) || "transfer_compressed".equals(action))
    {
      final ObjectRef<File> ref = new ObjectRef<File>();
      final String filePath = path;

      // The compressed flag comes from the action name. The progress task stores the transferred
      // file in ref, and requireValue reads it back for registration.
      new ProgressDialog("Transferring Snapshot...", 1, progress ->
          ref.setValue(SnapshotCapturePanel.transferSnapshot(profilerPanel.controller, filePath, "transfer_compressed".equals(action))));

      SnapshotCapturePanel.registerSnapshot(ref.requireValue(), profilerPanel.dataModel.getPlatformInfo());
    }
    else throw new UnexpectedValueException(action);
  }
}
