/*
 * Base for panel actions that turns performAction into actionPerformed; the default
 * actionPerformed does nothing, so an action that overrides neither has no effect.
 */
package com.alvero.youmonitor.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;

/**
 * Action of the build-monitor panels: performing it calls actionPerformed with the context, which
 * the panel's actions override.
 */
public abstract class BasePanelAction<C extends UiContext> extends ActionItem<C> {
  protected BasePanelAction() {
  }

  protected BasePanelAction(ActionType actionType) {
    super(actionType);
  }

  public void actionPerformed(C context) {
  }

  @Override
  public void performAction(C context) {
    actionPerformed(context);
  }
}
