/*
 * doAction only sets owner.state's updating flag. onBeforeAction enables the item while the
 * controller is connected, and getComponent creates the Refresh panel once and updates its UI on
 * each request.
 */
package com.alvero.ui;

import javax.swing.JComponent;

/**
 * Toolbar item that updates the session's live views now, also while they are paused.
 */
final class RefreshAction extends ToolbarItemBase {
   final ActionsPanel owner;
   private ToolbarItemPanel panel;

   public RefreshAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIconPath("/toolbar-refresh-16.png");
   }

   @Override
   public void doAction() {
      // The pending pause flag is not touched here.
      owner.state.setUpdating(true);
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
   }

   @Override
   public JComponent getComponent() {
      if (panel == null) {
         panel = new ToolbarItemPanel("Update the live views now", HelpTopics.cpuTelemetry, null);
         panel.setLabel("Refresh");
      }
      panel.updateUI();
      return panel;
   }
}
