/*
 * Dialog action labelled Copy To Clipboard that hands the owning stack-trace panel's text to
 * SwingUtils.copyText.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class CopyToClipboardAction extends ActionItem<UiContext> {
  public CopyToClipboardAction(final StackTraceDialogPanel owner) {
    this.owner = owner;
    setNameAndMnemonic("Copy To Clipboard");
  }

  public void performAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Trimmed, so leading and trailing blank lines and spaces are left out of the copied text.
    SwingUtils.copyText(owner.textArea.getText().trim());
  }

  final StackTraceDialogPanel owner;
}
