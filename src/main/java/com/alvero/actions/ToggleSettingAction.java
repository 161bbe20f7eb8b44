/*
 * Check-box action that mirrors and flips whether usage statistics are enabled.
 */
package com.alvero.actions;

import com.alvero.report.UsageStatistics;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;

public final class ToggleSettingAction extends ActionItem {
  public ToggleSettingAction() {
    super(ActionType.CHECK);
  }

  @Override
  public void beforeAction(UiContext context) {
    setChecked(UsageStatistics.isEnabled());
  }

  @Override
  public void performAction(UiContext context) {
    // Writes the negation of the checked state. beforeAction loaded that state from the same
    // setting.
    UsageStatistics.setEnabled(!isChecked());
  }
}
