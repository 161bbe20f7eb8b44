/*
 * Action for the toggle button: each performAction flips the pane's collapsed flag through
 * setCollapsed, which updates the layout, the tooltip text and the button animation.
 */
package com.alvero.n.sidebar;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class ToggleListener extends ActionItem {
  final CollapsiblePane pane;

  public ToggleListener(final CollapsiblePane pane) {
    this.pane = pane;
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    pane.setCollapsed(!pane.collapsed);
  }
}
