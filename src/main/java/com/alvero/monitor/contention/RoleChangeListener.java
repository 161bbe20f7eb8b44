/*
 * Reacts to a change in either grouping chooser by rebuilding the three-role order, pushing it to
 * the panel's sorter and tree, and then refreshing. The third role is whichever role neither
 * chooser holds.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.SelectionListener;
import com.alvero.util.Asserts;

import java.awt.event.ItemEvent;

final class RoleChangeListener extends SelectionListener {

  final MonitorPanel panel;
  private int depth;

  RoleChangeListener(MonitorPanel panel) {
    this.panel = panel;
  }

  @Override
  protected void onSelect(ItemEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // syncGroupChoices can change the other chooser and fire this method again; the depth guard
    // drops that nested event so the update runs once, and the finally block resets it even if a
    // step throws.
    if (depth > 0) {
      return;
    }
    depth++;
    try {
      if (e.getSource() == panel.groupByChooser) {
        panel.syncGroupChoices();
      }
      panel.groupRolesCopy = getSelectedRoles();
      panel.sorter.setRoles(panel.groupRolesCopy);
      panel.tree.setRoles(panel.groupRolesCopy);
      panel.refreshNow();
    } finally {
      depth--;
    }
  }

  private ThreadRole[] getSelectedRoles() {
    ThreadRole first = (ThreadRole) panel.groupByChooser.getSelectedItem();
    ThreadRole second = (ThreadRole) panel.secondGroupChooser.getSelectedItem();
    if (first == second) {
      Asserts.fail();
    }
    ThreadRole third = null;
    // For example, first OWNER and second CLASS leave WAITER as the third role.
    for (ThreadRole r : MonitorPanel.groupRoles) {
      if (r != first && r != second) {
        third = r;
        break;
      }
    }
    if (third == null) {
      Asserts.fail();
    }
    return new ThreadRole[]{
      first, second, third
    };
  }
}
