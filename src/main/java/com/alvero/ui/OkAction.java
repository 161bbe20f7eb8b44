/*
 * OK button action that forwards to its owner's ok(), so overrides such as
 * AnnotateSnapshotDialog's save before the dialog closes; a null context is rejected.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class OkAction extends ActionItem<UiContext> {

  final ActionDialog owner;

  public OkAction(ActionDialog owner) {
    this.owner = owner;
    this.setNameAndMnemonic("OK");
    this.repaintOnChange = false;
  }

  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.owner.ok();
    }
  }
}
