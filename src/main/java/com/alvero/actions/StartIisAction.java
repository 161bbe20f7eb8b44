/*
 * Enables IIS profiling: in a progress dialog it stops IIS, enables the module with the owning
 * dialog's options and starts IIS again, then reports success as a closeable notification or
 * failure as an error. It is enabled only when the owning dialog found the module not installed.
 */
package com.alvero.actions;

import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

class StartIisAction extends ActionItem<UiContext> {
  final ProfileIisDialog dialog;

  public StartIisAction(ProfileIisDialog dialog) {
    this.dialog = dialog;
    setNameAndMnemonic("Start IIS Profiling");
    setSmallIcon(Icons.startIcon);
    setEnabled(!dialog.profilingEnabled);
  }

  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    new ProgressDialog("Start IIS Profiling...", 1, tracker -> {
      tracker.setText("Stopping services");
      // A failed stop throws before the module is touched.
      if (!CLRNatives.stopIIS()) {
        throw new CleanupException("Cannot stop Internet Information Services");
      }
      ClrProfilerSetup.enableIis(dialog.options);
      tracker.setText("Starting services");
      CLRNatives.startIIS();
    });
    // The outcome is decided by querying the module state again, not by the result of any earlier
    // step.
    if (ClrProfilerSetup.isIisModuleInstalled()) {
      final NotificationManager manager = NotificationManager.getInstance();
      final NotificationModel message = new NotificationModel(NotificationKind.INFO);
      message.setMessage("<b>IIS profiling has been enabled</b>. To profile your ASP.NET application\nopen it in a browser and connect to it from <b> Monitor Applications</b> list.");
      // The listener dismisses this notification when its close link fires.
      message.addLinkListener(new ClosePanelListener(this, manager, message));
      manager.show(message);
    }
    else {
      Dialogs.showError("IIS profiling has not been enabled");
    }
    // Result 0 is set on both outcomes.
    this.dialog.setResultCode(0);
  }

  @Override public void updateState(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setEnabled(!this.dialog.profilingEnabled);
  }
}
