/*
 * Item listener that runs one action from its onSelect hook, after rejecting a null event.
 */
package com.alvero.ui;

import java.awt.event.ItemEvent;

final class RunnableItemListener extends SelectionListener {
  final Runnable action;

  public RunnableItemListener(Runnable action) {
    this.action = action;
  }

  @Override
  protected void onSelect(ItemEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    action.run();
  }
}
