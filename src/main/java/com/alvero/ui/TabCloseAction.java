/*
 * Closes one tab of a TabPane, chosen by an index fixed at construction. beforeAction enables the
 * action only when the pane reports that tab as closable.
 */
package com.alvero.ui;

import com.alvero.actions.CloseTabAction;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

public final class TabCloseAction extends ActionItem<UiContext> {
  final TabPane tabPane;

  private final int tabIndex;

  public TabCloseAction(final TabPane tabPane, final int tabIndex) {
    this.tabPane = tabPane;
    // The index must be in range when the action is built. Values outside 0 to count - 1 go to
    // Asserts.fail().
    if (tabIndex < 0) {
      Asserts.fail();
    }
    if (tabIndex >= tabPane.getTabCount()) {
      Asserts.fail();
    }
    // The index is captured once. If tabs are added or removed before perform runs, it refers to
    // whatever tab then sits at that position.
    this.tabIndex = tabIndex;
    setActionClass(CloseTabAction.class);
  }

  @Override
  public void perform(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Removes the tab by position, not by component.
    tabPane.removeTabAt(tabIndex);
  }

  @Override
  public void beforeAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setEnabled(tabPane.isTabClosable(tabIndex));
  }
}
