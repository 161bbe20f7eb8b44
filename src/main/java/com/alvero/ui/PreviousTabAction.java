/*
 * Moves the tab selection one step back and wraps from the first tab to the last. It is enabled
 * under the same condition as NextTabAction: the pane has tabs and one is selected.
 */
package com.alvero.ui;

import com.alvero.actions.TabPaneRunAction;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class PreviousTabAction extends ActionItem<UiContext> {
  final TabPane tabPane;

  public PreviousTabAction(final TabPane tabPane) {
    this.tabPane = tabPane;
    setActionClass(TabPaneRunAction.class);
  }

  @Override
  public void perform(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int index = tabPane.getSelectedIndex();
    final int count = tabPane.getTabCount();
    // Adding count before the modulo keeps the result from going negative, because Java's % keeps
    // the sign. For example, index 0 with 3 tabs gives (0 - 1 + 3) % 3 = 2.
    tabPane.setSelectedIndex((index - 1 + count) % count);
  }

  @Override
  public void beforeAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Enabled only when there are tabs and one is selected, so count is above zero in perform.
    setEnabled(tabPane.getTabCount() > 0 && tabPane.getSelectedIndex() != -1);
  }
}
