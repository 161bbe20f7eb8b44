/*
 * Toolbar action that clears recorded allocations through the controller and shows a lazily built,
 * reused description panel as its component.
 */
package com.alvero.ui;

import javax.swing.JComponent;

final class ClearAllocationsAction extends ToolbarItemBase {

   private ClearAllocationsButton button;
   final ActionsPanel owner;

   public ClearAllocationsAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.allocTrashIcon);
   }

   private ClearAllocationsButton getButton() {
      if (button == null) button = new ClearAllocationsButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public final void doAction() {
      // Errors are swallowed inside the runnable, so runAndRefresh still re-caches the status
      // afterwards.
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               owner.controller.clearAllocationData();
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      // Enabled when the status has any bit of 24578 (0x6002). This is the same mask
      // MemorySnapshotAction checks before stopping allocation recording.
      setEnabled(owner.hasStatusFlag(24578L));
   }

   @Override
   public JComponent getComponent() {
      ClearAllocationsButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
