/*
 * Selection that runs once, on the first show: the first onShow selects item in owner unless
 * something is already selected or item is null, and later calls return at once.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

class InitialSelection extends VisibilityListener {
  final SelectorPanel owner;
  final NamedItem item;

  InitialSelection(final SelectorPanel owner, final JComponent source, final NamedItem item) {
    super(source);
    this.owner = owner;
    this.item = item;
  }

  /**
   * True until the first show; it is cleared before selecting.
   */
  private boolean initialized = true;

  @Override
  protected void onShow() {
    if (!initialized) {
      return;
    }
    initialized = false;
    if (owner.selected == null) {
      if (item != null) {
        owner.selectItem(item);
      }
    }
  }
}
