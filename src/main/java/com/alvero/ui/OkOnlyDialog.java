/*
 * Dialog with a single OK button, which also stays the default button because its group contains
 * the OK action.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;

import java.util.Collections;

public class OkOnlyDialog extends ActionDialog {

  public OkOnlyDialog() {
    super(DialogButtons.OTHER);
    this.setActions(new ActionGroup(Collections.singletonList(this.getOkAction())));
  }
}
