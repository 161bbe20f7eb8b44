/*
 * owner.state.pending is the only state. doAction flips it, and the icon and label are read from
 * it: the start icon and Resume while it is set, the stop icon and Pause otherwise.
 */
package com.alvero.ui;

import javax.swing.JComponent;

/**
 * Toolbar item that pauses and resumes the periodic update of the session's live views; while
 * paused, RefreshAction still updates them on request.
 */
final class PauseAction extends ToolbarItemBase {
   final ActionsPanel owner;
   private ToolbarItemPanel panel;

   public PauseAction(ActionsPanel owner) {
      this.owner = owner;
   }

   @Override
   public void doAction() {
      owner.state.pending = !owner.state.pending;
      // Updates the icon and enabled state at once, instead of waiting for the next
      // onBeforeAction.
      onBeforeAction();
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
      setSmallIcon(owner.state.pending ? Icons.startIcon : Icons.stopIcon);
   }

   @Override
   public JComponent getComponent() {
      if (panel == null) panel = new ToolbarItemPanel("Pause or resume the periodic update of live views", HelpTopics.cpuTelemetry, null);
      panel.setLabel(owner.state.pending ? "Resume Live Views" : "Pause Live Views");
      panel.updateUI();
      return panel;
   }
}
