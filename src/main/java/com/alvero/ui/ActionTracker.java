/*
 * Holds one static hook that keeps a tree table's lead row visible after keyboard navigation.
 */
package com.alvero.ui;

import com.alvero.treetable.TreeTable;

/**
 * Runs after a keyboard navigation action of a tree table (next, previous, parent, child...):
 * the row it moved to is scrolled into view.
 */
public final class ActionTracker {
  private ActionTracker() {
  }

  public static void afterAction(TreeTable<?> table) {
    SwingUtils.ensureLeadRowVisible(table);
  }
}
