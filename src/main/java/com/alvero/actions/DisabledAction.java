/*
 * Placeholder menu entry that shows only a name: it is disabled every time the menu is prepared
 * and does nothing when run.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class DisabledAction extends ActionItem<UiContext> {

  public DisabledAction(String name) {
    setName(name);
  }

  @Override
  public void beforeAction(UiContext context) {
    setEnabled(false);
  }

  @Override
  public void performAction(UiContext context) {}
}
