/*
 * Chains perform to actionPerformed and then to navigate, so a subclass may override whichever
 * step it needs; the base navigate does nothing, so an action that overrides none of them has no
 * effect.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

/**
 * Action on the current UI context. Besides ActionItem's hooks, a run reaches actionPerformed
 * and then navigate, which some subclasses override instead of perform.
 */
public abstract class RecentSessionAction extends ActionItem<UiContext> {
  protected RecentSessionAction() {
  }

  protected RecentSessionAction(@NotNull ActionType actionType) {
    super(actionType);
  }

  @Override
  public void perform(@NotNull UiContext context) {
    actionPerformed(context);
  }

  public void actionPerformed(@NotNull UiContext context) {
    navigate(context);
  }

  public void navigate(@NotNull UiContext context) {
  }
}
