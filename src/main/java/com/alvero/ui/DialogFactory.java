/*
 * Wraps a component in a ModalDialog owned by the active window, using the Dialog or Frame
 * constructor to match the owner's type. With no active window, or a window of another kind, the
 * owner is null. The caller still has to size and show the dialog.
 */
package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Puts a panel into a modal dialog owned by the active window.
 */
public final class DialogFactory {
  private DialogFactory() {
  }

  public static JDialog createDialog(JComponent content) {
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    JDialog dialog = owner instanceof Dialog ? new ModalDialog((Dialog) owner) : new ModalDialog(owner instanceof Frame ? (Frame) owner : null);
    dialog.getContentPane().add(content, BorderLayout.CENTER);
    return dialog;
  }
}
