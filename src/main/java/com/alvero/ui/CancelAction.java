/*
 * Cancel button action that forwards to its owner's cancel(), so subclass overrides of cancel also
 * run; a null context is rejected.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class CancelAction extends ActionItem<UiContext> {

  final ActionDialog owner;

  public CancelAction(ActionDialog owner) {
    this.owner = owner;
    this.setNameAndMnemonic("Cancel");
    this.repaintOnChange = false;
  }

  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.owner.cancel();
    }
  }
}
