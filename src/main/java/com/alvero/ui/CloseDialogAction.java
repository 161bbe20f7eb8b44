/*
 * Dialog action labelled Close that disposes the window enclosing a StackTraceDialogPanel; it
 * keeps the panel so that window can be found when the action runs.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

class CloseDialogAction extends ActionItem<UiContext> {
  public CloseDialogAction(final StackTraceDialogPanel owner) {
    this.owner = owner;
    setNameAndMnemonic("Close");
  }

  /**
   * A null context throws. Otherwise the cast expects the panel to sit inside a JDialog when this
   * runs.
   */
  public void performAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ((JDialog) SwingUtilities.getWindowAncestor(owner)).dispose();
  }

  final StackTraceDialogPanel owner;
}
