/*
 * Runs ProxyDialog.updateDefaultButton when invoked; the context is not used.
 */
package com.alvero.actions;

import com.alvero.setup.ProxyDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class ResetStateAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    ProxyDialog.updateDefaultButton();
  }

}
