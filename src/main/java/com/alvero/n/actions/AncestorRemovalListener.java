/*
 * When any ancestor of a toolbar button is removed, closes whatever toolbar popup is open,
 * deferred to the event queue.
 */
package com.alvero.n.actions;

import java.awt.EventQueue;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorRemovalListener implements AncestorListener {
  final ToolbarButton owner;

  AncestorRemovalListener(ToolbarButton owner) {
    this.owner = owner;
  }

  @Override
  public void ancestorAdded(AncestorEvent event) {
  }

  @Override
  public void ancestorRemoved(AncestorEvent event) {
    // invokeLater runs the close after the current hierarchy event has been handled.
    EventQueue.invokeLater(
      () -> {
        ToolbarButton.dismissPopup();
      }
    );
  }

  @Override
  public void ancestorMoved(AncestorEvent event) {
  }
}
