/*
 * Throws a RuntimeException with the message "Emulated exception" every time it runs.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class ThrowingAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    throw new RuntimeException("Emulated exception");
  }

}
