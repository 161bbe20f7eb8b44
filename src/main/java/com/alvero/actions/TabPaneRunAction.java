/*
 * Selects the previous tab of the nearest enclosing tab pane. Focus requests are held off during
 * the switch.
 */
package com.alvero.actions;

import com.alvero.ui.SwingUtil;
import com.alvero.ui.TabPane;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import java.awt.EventQueue;

public final class TabPaneRunAction extends ActionItem {
  @Override
  public void performAction(UiContext context) {
    TabPane pane = getTabPane(context);
    if (pane == null) Asserts.fail();
    // Focus requests stay off until the queued event runs. They are restored even if the tab
    // switch throws.
    pane.setFocusRequestsEnabled(false);
    try {
      pane.selectPreviousTab();
    } finally {
      EventQueue.invokeLater(() -> pane.setFocusRequestsEnabled(true));
    }
  }

  /**
   * Searches from the context component up through its ancestors, and includes the component
   * itself. It returns null when no tab pane is found.
   */
  public static TabPane getTabPane(UiContext context) {
    return SwingUtil.findAncestorOrSelf(TabPane.class, context.getComponent());
  }

  @Override
  public void beforeAction(UiContext context) {
    TabPane pane = getTabPane(context);
    // Disabled when there is no enclosing pane or the pane has no tabs.
    setEnabled(pane != null && pane.getTabCount() > 0);
  }
}
