/*
 * Context-menu action that opens the connection edit dialog for its ConnectionNode; it is enabled
 * only when the node has stored HostSettings and is bound to Alt+Enter.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import org.jetbrains.annotations.NotNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class EditConnectionAction extends ActionItem<UiContext> {
   @SuppressWarnings("NonSerializableFieldInSerializableClass")
   final ConnectionNode owner;

   public EditConnectionAction(ConnectionNode owner) {
      this.owner = owner;
      this.setNameAndMnemonic("_Edit...");
      // The enabled state is fixed at construction, from whether the node had settings at that
      // moment.
      this.setEnabled(owner.getConnection() != null);
      this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
   }

   @Override
   public void performAction(@NotNull UiContext context) {
      this.owner.editConnection();
   }
}
