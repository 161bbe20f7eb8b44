/*
 * doAction asks for a description in a dialog and, on OK, hands controller.advanceGeneration to
 * the owner's runAndRefresh. onBeforeAction enables the item only while the controller is
 * connected. getComponent builds its panel once and then reuses it.
 */
package com.alvero.ui;

import com.alvero.util.Dialogs;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Toolbar item that starts a new object generation in the profiled application, with a
 * description the user enters.
 */
final class MarkGenerationAction extends ToolbarItemBase {
   final ActionsPanel owner;
   private ToolbarItemPanel panel;

   public MarkGenerationAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIconPath("/_alloc_mark.png");
   }

   @Override
   public void doAction() {
      final JTextField description = new JTextField(30);
      // Any result other than 0, the index of OK in the options array, ends the action with
      // nothing changed.
      if (Dialogs.showComponentDialog(description, "Advance Object Generation", new String[] {"OK", "Cancel"}, 0, Dialogs.questionIcon(), HelpTopics.generations, true) != 0) return;
      // The text is read when the lambda runs, after the dialog has closed; an untouched field
      // gives an empty description.
      owner.runAndRefresh(() -> owner.controller.advanceGeneration(description.getText()));
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
   }

   @Override
   public JComponent getComponent() {
      if (panel == null) {
         panel = new ToolbarItemPanel("Objects created from now on belong to a new generation", HelpTopics.generations, null);
         panel.setLabel("Advance Object Generation");
      }
      panel.updateUI();
      return panel;
   }
}
