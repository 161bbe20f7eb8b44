/*
 * Added to a toolbar popup and each of its descendants: entering any of them cancels a pending
 * hide and leaving schedules one, so moving from the button into the popup keeps it open.
 */
package com.alvero.n.actions;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupExitListener extends MouseAdapter {
  final ToolbarButton owner;

  public PopupExitListener(ToolbarButton owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    ToolbarButton.cancelPending();
  }

  @Override
  public void mouseExited(@NotNull MouseEvent evt) {
    ToolbarButton.scheduleHideOnExit(evt);
  }
}
