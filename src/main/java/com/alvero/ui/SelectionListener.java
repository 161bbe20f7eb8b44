/*
 * Adapts ItemListener so subclasses handle only selection: itemStateChanged forwards SELECTED
 * events to onSelect.
 */
package com.alvero.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener that reacts only to an item becoming selected.
 */
public abstract class SelectionListener implements ItemListener {
  @Override
  public final void itemStateChanged(ItemEvent e) {
    // Deselection events are dropped here and never reach onSelect.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      onSelect(e);
    }
  }

  protected abstract void onSelect(ItemEvent e);
}
