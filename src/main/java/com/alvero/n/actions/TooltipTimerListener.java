/*
 * Runs ToolbarButton's pending runnable once when the shared one-shot 250 ms timer fires.
 */
package com.alvero.n.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TooltipTimerListener implements ActionListener {
  @Override
  public void actionPerformed(ActionEvent e) {
    if (ToolbarButton.pendingAction != null) {
      ToolbarButton.pendingAction.run();
      // Cleared after running so a later timer event cannot repeat it.
      ToolbarButton.pendingAction = null;
    }
  }
}
