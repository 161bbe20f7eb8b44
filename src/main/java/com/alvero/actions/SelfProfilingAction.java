/*
 * Starts and stops CPU sampling of the running application through its own profiling controller.
 * The state between calls is held in one field. The first call creates the controller, starts
 * sampling and shows a notification. The next call captures a snapshot, stops profiling and offers
 * to open the saved file.
 */
package com.alvero.actions;

import com.alvero.api.Controller;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.io.File;

public final class SelfProfilingAction extends ActionItem {
  /**
   * A non-null value means sampling was started by an earlier call.
   */
  private Controller controller;

  @Override
  public boolean isKeepOpenOnClick() {
    return true;
  }

  @Override
  public void performAction(UiContext context) {
    if (controller == null) {
      try {
        // Creating the controller fails when no agent is present; that case becomes a cleanup
        // message.
        controller = new Controller();
      } catch (Exception e) {
        throw new CleanupException("Can't self-profile: the profiler is not running with the agent");
      }
      try {
        controller.startCPUSampling(null);
      } catch (Exception e) {
        throw new CleanupException("Can't start self-profiling", e);
      }

      NotificationModel model = new NotificationModel(NotificationKind.INFO);
      model.setMessage("<b>Self-profiling started</b>. Profiling is in progress...\nTo finish it, invoke the action again.");
      model.setPriority(5000);
      NotificationManager.getInstance().show(model);
    } else {
      String snapshot;
      try {
        // The snapshot is captured before profiling stops. The returned string is used as the
        // snapshot file path.
        snapshot = controller.captureSnapshot(0L);
        controller.stopCPUProfiling();
      } catch (Exception e) {
        throw new CleanupException("Can't stop self-profiling", e);
      } finally {
        // The field is cleared in finally, so a failed capture or stop still returns the action to
        // its starting state.
        controller = null;
      }
      File file = new File(snapshot);
      String message = "Snapshot was saved to " + FileUtils2.canonicalPath(file) + ".\nDo you want to open it?";
      String[] options = {"Open", "Don't Open"};
      // Choice index 0 is "Open"; any other result leaves the snapshot unopened.
      if (Dialogs.showChoiceDialogDefaultIcon(message, "Acme Analyzer 2019.1-b117", options, 0) == 0) {
        OpenSnapshotAction.openSnapshot(file);
      }
    }
  }
}
