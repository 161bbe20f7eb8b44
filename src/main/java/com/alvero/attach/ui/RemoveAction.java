/*
 * Defines the Remove menu action for a connection node, bound to the Delete key. It is enabled
 * only when the node has host settings, and performing it asks the node to remove its connection.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class RemoveAction extends ActionItem<UiContext> {
  final ConnectionNode node;

  @Override
  public void performAction(UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    node.removeConnection();
  }

  public RemoveAction(ConnectionNode node) {
    super();
    this.node = node;
    setNameAndMnemonic("_Remove...");
    setEnabled(node.getConnection() != null);
    setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  }
}
