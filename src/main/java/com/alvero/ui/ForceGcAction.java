/*
 * Toolbar action that asks the controller to run garbage collection in the profiled application,
 * with a lazily created description panel.
 */
package com.alvero.ui;

import javax.swing.JComponent;

final class ForceGcAction extends ToolbarItemBase {

   private ForceGcButton button;
   final ActionsPanel owner;

   public ForceGcAction(ActionsPanel owner) {
      this.owner = owner;
      // Unlike the sibling actions, the icon comes from a resource path rather than an Icons
      // field.
      setSmallIconPath("/toolbar-force-gc.png");
   }

   private ForceGcButton getButton() {
      if (button == null) button = new ForceGcButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void doAction() {
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               owner.controller.forceGc();
               // firstUpdate is set only after forceGc returns. A throw skips it and is swallowed,
               // so the refresh in runAndRefresh still runs.
               owner.state.firstUpdate = true;
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
   }

   @Override
   public JComponent getComponent() {
      ForceGcButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
