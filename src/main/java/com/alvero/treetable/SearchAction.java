/*
 * Toolbar action in the header button panel that moves keyboard focus to the table and makes its
 * key navigator's search visible.
 */
package com.alvero.treetable;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.ui.SwingUtils;

import java.awt.Component;

class SearchAction extends ActionItem<UiContext> {
  final ColumnHeader header;
  final HeaderButtonPanel panel;

  public SearchAction(HeaderButtonPanel panel, ColumnHeader header) {
    this.panel = panel;
    this.header = header;

    setSmallIconPath("/header-magnifier.png");
    setName("Type to search");
    putValue("ykTooltipPosition", TooltipAnchor.BOTTOM);
    putValue("toolbarButton.paintBorder", false);
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Works through the panel's header, which is the same header HeaderButtonPanel passes to this
    // constructor.
    SwingUtils.focusComponent((Component)panel.header.table);
    panel.header.table.getKeyNavigator().setSearchVisible(true);
  }}
