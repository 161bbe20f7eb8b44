/*
 * Narrows the UiContext hooks to ViewContext: the final overrides cast and delegate, so a context
 * of any other type fails with ClassCastException before subclass code runs.
 */
package com.alvero.actions;

import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

/**
 * An action whose hooks take the view context: the menu hands the frame's context, a ViewContext,
 * to the UiContext hooks, which pass it on as OpenSnapshotAction's bridge does.
 */
abstract class ViewContextAction extends RecentSessionAction {
  /**
   * Subclasses implement these overloads; the UiContext versions below are final, so the cast
   * cannot be bypassed.
   */
  public abstract void performAction(ViewContext uiContext);

  public abstract void beforeAction(ViewContext uiContext);

  @Override
  public final void performAction(UiContext uiContext) {
    performAction((ViewContext) uiContext);
  }

  @Override
  public final void beforeAction(UiContext uiContext) {
    beforeAction((ViewContext) uiContext);
  }
}
