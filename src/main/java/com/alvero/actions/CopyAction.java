/*
 * Copy action that forwards to Swing's standard copy action for the context component, and is
 * enabled only when that component has something to copy.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public final class CopyAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    final JComponent comp = context.getComponent();
    final Action a = TransferHandler.getCopyAction();
    // The event source is the context component, so the standard action copies through that
    // component's own TransferHandler.
    a.actionPerformed(new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, (String) a.getValue("Name")));
  }

  public void beforeAction(UiContext context) {
    final JComponent comp = context.getComponent();
    if (comp instanceof JTextComponent) {
      final JTextComponent tc = (JTextComponent) comp;
      // A text component needs a non-empty selection. Any other component needs a
      // TableTransferHandler whose getRowsAsText is non-null, which means one row is selected.
      setEnabled(tc.getSelectionStart() != tc.getSelectionEnd());
    } else {
      final TransferHandler h = comp.getTransferHandler();
      setEnabled(h instanceof TableTransferHandler && ((TableTransferHandler) h).getRowsAsText() != null);
    }
  }

}
