/*
 * Hover listener that opens a toolbar button's popup, at once or after the shared delay, and
 * schedules closing it when the pointer leaves.
 */
package com.alvero.n.actions;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonMouseListener extends MouseAdapter {
  final ToolbarButton owner;

  public ButtonMouseListener(ToolbarButton owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent evt) {
    // Resets the flag that a pending hide checks before closing the popup.
    FailureFlag.clear();

    Runnable action = () -> {
      owner.showPopup();
    };

    int height = owner.getHeight();
    int y = evt.getY();
    // Boundary at five eighths of the height, e.g. 11 + 2 = 13 for 22 pixels; with a popup already
    // open, entering above it switches popups at once, while entering lower or with no popup waits
    // for the timer.
    int threshold = height / 2 + height / 8;

    if (ToolbarButton.currentPopup == null || y >= threshold) {
      ToolbarButton.scheduleAction(action);
    } else {
      action.run();
    }
  }

  @Override
  public void mouseExited(@NotNull MouseEvent evt) {
    ToolbarButton.scheduleHideOnExit(evt);
  }
}
