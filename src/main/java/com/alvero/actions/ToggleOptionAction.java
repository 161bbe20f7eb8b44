/*
 * Check-style action mirroring the filter manager's collapse setting: updateState copies the flag
 * into the checked state, and performing the action sets collapse to the inverse of the current
 * checked state.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.FilterManager;

public final class ToggleOptionAction extends ActionItem<UiContext> {

  public ToggleOptionAction() {
     super(ActionType.CHECK);
  }

  @Override public void updateState(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setChecked(FilterManager.getInstance().collapse);
  }

  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FilterManager.getInstance().setCollapse(!isChecked());
  }
}
