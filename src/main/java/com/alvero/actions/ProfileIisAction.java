/*
 * Check-style action for profiling an IIS application, checked when running as administrator with
 * the IIS module installed. Performing it needs administrator rights (otherwise it offers an
 * elevated restart), then needs IIS itself, and then opens the IIS profiling dialog.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

public final class ProfileIisAction extends ActionItem<UiContext> {

  public ProfileIisAction() {
    super(ActionType.CHECK);
  }

  @Override public void updateState(UiContext uiContext_) {
    if (uiContext_ == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setChecked(Natives.isAdministrator() && ClrProfilerSetup.isIisModuleInstalled());
  }

  @Override public void performAction(UiContext uiContext_) {
    if (uiContext_ == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!Natives.isAdministrator()) {
      // Choice 0 is the restart; either choice returns without opening the dialog.
      if (Dialogs.showChoiceDialogForText("This action requires administrative privileges.\n\nRestart the profiler as administrator and repeat the action.", "Error - Acme Java Profiler 2019.1-b117", new String[] { "Restart as Administrator", "Cancel" }, 0, Dialogs.errorIcon(), null, true) == 0) {
        ClrProfilerSetup.runProfilerElevated();
      }
      return;
    }
    if (!CLRNatives.isIISInstalled()) {
      throw new CleanupException("Internet Information Services (IIS) are not installed");
    }
    new ProfileIisDialog().prompt("Profile IIS Application");
  }
}
