/*
 * Opens a SetsDialog titled "Sets of Objects"; the context is not used.
 */
package com.alvero.actions;

import com.alvero.ui.SetsDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class SetsOfObjectsAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    new SetsDialog().prompt("Sets of Objects");
  }

}
