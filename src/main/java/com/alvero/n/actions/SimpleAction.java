/*
 * ActionItem for actions that ignore the UiContext: final overrides route beforeAction to
 * onBeforeAction and performAction to doAction, so updateEnabled, updateState and
 * onSelectionChanged are not reached from actionPerformed.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

public abstract class SimpleAction extends ActionItem<UiContext> {
  protected SimpleAction() {
  }

  protected SimpleAction(@NotNull ActionType actionType) {
    super(actionType);
  }

  @Override
  public final void beforeAction(@NotNull UiContext uiContext) {
    onBeforeAction();
  }

  @Override
  public final void performAction(@NotNull UiContext uiContext) {
    doAction();
  }

  public void onBeforeAction() {
  }

  protected abstract void doAction();
}
