/*
 * Mirror of collapse-all: beforeAction enables the action only for a TreeTable with expandable
 * children, and performAction then expands that whole table.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

import javax.swing.JComponent;

/**
 * Expands every node of the focused TreeTable.
 */
final class ExpandAllAction extends ActionItem<UiContext> {

  public ExpandAllAction(final String name) {
    // A name is required, so null is rejected.
    if (name == null) {
      throw new IllegalArgumentException();
    }

    setName(name);
  }

  @Override
  public void performAction(final UiContext context) {
    // The cast without a check relies on beforeAction, which enables this action only for a
    // TreeTable.
    final TreeTable<?> table = (TreeTable<?>) context.getComponent();
    table.expandAll();
  }

  @Override
  public void beforeAction(final UiContext context) {
    // A null component fails the instanceof test, so the action is disabled rather than failing.
    final JComponent ac = context.getComponent();
    // Enabled only for a TreeTable that has children that can be expanded.
    setEnabled(ac instanceof TreeTable<?> && ((TreeTable<?>) ac).hasExpandableChildren());
  }

}
