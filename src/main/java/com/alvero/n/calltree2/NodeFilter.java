/*
 * Decides which events a panel shows. With a master table, an event passes only if the master's
 * selected row contains the master row the event refers to, so nothing passes without a selection.
 * Without a master table, every event passes.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.util.Asserts;

final class NodeFilter {

  private ForeignKeyColumn nodeFilter;

  final CallTreePanel panel;

  public NodeFilter(CallTreePanel panel) {
    this.panel = panel;
    if (panel.parentNode != null) {
      this.nodeFilter = this.panel.node.requireParentColumn();
      if (this.nodeFilter.getMasterTableId() != this.panel.parentNode.tableId) {
        Asserts.fail();
      }
    }
  }

  public boolean accepts(int eventIndex) {
    if (this.nodeFilter != null && (this.panel.selectedNode == null || !this.panel.selectedNode.containsRow(this.nodeFilter.resolveMasterRow(eventIndex)))) {
      return false;
    }
    return true;
  }
}
