/*
 * Toolbar action that resets CPU profiling results through the controller, offering a lazily
 * created, reused description panel as its component.
 */
package com.alvero.ui;

import javax.swing.JComponent;

final class ClearCpuDataAction extends ToolbarItemBase {

   private ClearCpuDataButton button;
   final ActionsPanel owner;

   public ClearCpuDataAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.cpuTrashIcon);
   }

   private ClearCpuDataButton getButton() {
      if (button == null) button = new ClearCpuDataButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public final void doAction() {
      // Controller errors are caught inside the runnable, so the refresh that runAndRefresh does
      // afterwards still happens.
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               owner.controller.clearCpuData();
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      // Enabled when the connected status has any bit of 4108 (0x100C). PerformanceSnapshotButton
      // uses the same mask for its continue-CPU box.
      setEnabled(owner.hasStatusFlag(4108L));
   }

   @Override
   public JComponent getComponent() {
      ClearCpuDataButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
