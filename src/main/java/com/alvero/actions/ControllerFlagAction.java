/*
 * Check-box action that mirrors and flips the exit-confirmation flag in the workspace's UI
 * settings.
 */
package com.alvero.actions;

import com.alvero.prefs.UiSettings;
import com.alvero.settings.Workspace;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;

public final class ControllerFlagAction extends ActionItem {
  public ControllerFlagAction() {
    super(ActionType.CHECK);
  }

  @Override
  public void beforeAction(UiContext context) {
    setChecked(Workspace.current().requireComponent(UiSettings.class).isExitConfirmation());
  }

  @Override
  public void performAction(UiContext context) {
    // Writes the negation of the checked state. beforeAction loaded that state from the same flag.
    Workspace.current().requireComponent(UiSettings.class).setExitConfirmation(!isChecked());
  }
}
