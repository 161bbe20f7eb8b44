/*
 * Toolbar action that resets recorded monitor profiling data through the controller, with a lazily
 * built, reused description panel.
 */
package com.alvero.ui;

import javax.swing.JComponent;

final class ClearMonitorDataAction extends ToolbarItemBase {

   private ClearMonitorDataButton button;
   final ActionsPanel owner;

   public ClearMonitorDataAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.monitorTrashIcon);
   }

   private ClearMonitorDataButton getButton() {
      if (button == null) button = new ClearMonitorDataButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public final void doAction() {
      // Throwables from the controller are caught in the runnable, so the status refresh in
      // runAndRefresh still follows.
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               owner.controller.clearMonitorData();
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      // Enabled when status bit 128 (0x80) is set, the same bit PerformanceSnapshotAction tests
      // before stopping monitor profiling. While disconnected, the status reads as 0 and the
      // action is disabled.
      setEnabled(owner.hasStatusFlag(128L));
   }

   @Override
   public JComponent getComponent() {
      ClearMonitorDataButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
