/*
 * Check-box action that mirrors and flips the help-bar visibility flag in the workspace's UI
 * settings.
 */
package com.alvero.actions;

import com.alvero.prefs.UiSettings;
import com.alvero.settings.Workspace;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;

public final class ControllerOptionAction extends ActionItem {
  public ControllerOptionAction() {
    super(ActionType.CHECK);
  }

  @Override
  public void beforeAction(UiContext context) {
    setChecked(Workspace.current().requireComponent(UiSettings.class).isHelpbarShown());
  }

  @Override
  public void performAction(UiContext context) {
    // Writes the negation of the checked state. beforeAction loaded that state from the same
    // setting.
    Workspace.current().requireComponent(UiSettings.class).setHelpbarShown(!isChecked());
  }
}
