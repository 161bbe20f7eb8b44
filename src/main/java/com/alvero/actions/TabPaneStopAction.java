/*
 * Selects the next tab of the nearest enclosing tab pane, using the same pane lookup and focus
 * handling as TabPaneRunAction.
 */
package com.alvero.actions;

import com.alvero.ui.TabPane;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import java.awt.EventQueue;

public final class TabPaneStopAction extends ActionItem {
  @Override
  public void performAction(UiContext context) {
    TabPane pane = TabPaneRunAction.getTabPane(context);
    if (pane == null) Asserts.fail();
    // Focus requests are re-enabled only through the event queue, after the selection events
    // already queued have run.
    pane.setFocusRequestsEnabled(false);
    try {
      pane.selectNextTab();
    } finally {
      EventQueue.invokeLater(() -> pane.setFocusRequestsEnabled(true));
    }
  }

  @Override
  public void beforeAction(UiContext context) {
    // Disabled when there is no enclosing pane or the pane has no tabs.
    TabPane pane = TabPaneRunAction.getTabPane(context);
    setEnabled(pane != null && pane.getTabCount() > 0);
  }
}
