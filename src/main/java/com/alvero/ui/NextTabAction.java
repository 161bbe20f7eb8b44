/*
 * Moves the tab selection one step forward and wraps from the last tab to the first. beforeAction
 * enables the action only when the pane has tabs and one is selected. That keeps the tab count in
 * perform above zero.
 */
package com.alvero.ui;

import com.alvero.actions.TabPaneStopAction;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class NextTabAction extends ActionItem<UiContext> {
  final TabPane tabPane;

  public NextTabAction(final TabPane tabPane) {
    this.tabPane = tabPane;
    setActionClass(TabPaneStopAction.class);
  }

  @Override
  public void perform(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int index = tabPane.getSelectedIndex();
    // The modulo wraps the index around. For example, with 3 tabs, index 2 goes to (2 + 1) % 3 =
    // 0.
    tabPane.setSelectedIndex((index + 1) % tabPane.getTabCount());
  }

  @Override
  public void beforeAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Requiring a selected tab keeps perform from starting at index -1, and requiring tabs keeps
    // the modulo from dividing by zero.
    setEnabled(tabPane.getTabCount() > 0 && tabPane.getSelectedIndex() != -1);
  }
}
