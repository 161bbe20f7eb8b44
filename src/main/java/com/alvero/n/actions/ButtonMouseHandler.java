/*
 * Mouse handler that drives a toolbar button's pressed and hover visuals and runs its action on
 * left click. Press and release toggle the owner's pressed flag, enter and exit toggle hover, and
 * a deferred check after release clears hover once the pointer has left the button. A click
 * refreshes the action through beforeAction, skips disabled actions, usually closes the open
 * popup, and marks the owner as running while performAction executes.
 */
package com.alvero.n.actions;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.ClickDispatcher;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

import java.awt.EventQueue;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class ButtonMouseHandler extends ClickDispatcher {
  final ToolbarButton owner;

  ButtonMouseHandler(ToolbarButton owner) {
    this.owner = owner;
  }

  @Override
  public void mousePressed(@NotNull MouseEvent evt) {
    // Popup-trigger presses never mark the button pressed, and neither does any button other than
    // the left one.
    if (evt.isPopupTrigger()) return;

    if (evt.getButton() == MouseEvent.BUTTON1) {
      owner.setPressed(true);
    }
  }

  @Override
  public void onLeftClick(@NotNull MouseEvent e) {
    UiContext uiContext = ContextFactory.current().getContext();
    // Called before the enabled check so the action can update its enabled state for the current
    // context.
    owner.action.beforeAction(uiContext);

    if (!owner.action.isEnabled()) return;

    // The popup closes unless the action's DO_NOT_CANCEL_POPUP_KEY value is TRUE; absent or false
    // closes it.
    if (!Boolean.TRUE.equals((Boolean)owner.action.getValue(ActionItem.DO_NOT_CANCEL_POPUP_KEY))) {
      ToolbarButton.dismissPopup();
    }

    // While set, showPopup on the owner returns early; finally resets it even if the action
    // throws.
    owner.actionRunning = true;
    try {
      UsageStatistics.current().recordUsage(owner.action);
      owner.action.performAction(uiContext);
    } finally {
      owner.actionRunning = false;
    }
  }

  @Override
  public void mouseReleased(@NotNull MouseEvent e) {
    // Pressed is cleared on any button release, before the superclass handling.
    owner.setPressed(false);
    super.mouseReleased(e);

    // if the mouse pointer is outside the button after the release, remove hover status
    EventQueue.invokeLater(
      () -> {
        try {
          PointerInfo pointerInfo = MouseInfo.getPointerInfo();
          if (pointerInfo == null) {
            return;
          }

          Point mousePointerLocation = pointerInfo.getLocation();
          SwingUtilities.convertPointFromScreen(mousePointerLocation, owner);

          // Bounds are half-open: on a 22-pixel-wide button, x = 22 already counts as outside.
          if (mousePointerLocation.x < 0 ||
              mousePointerLocation.y < 0 ||
              mousePointerLocation.x >= owner.getWidth() ||
              mousePointerLocation.y >= owner.getHeight()
            ) {
            clearHover();
          }
        } catch (Exception ex) {
          // exceptions are ignored here
        }
      }
    );
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.setHovered(true);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    clearHover();
  }

  private void clearHover() {
    owner.setHovered(false);
  }
}
