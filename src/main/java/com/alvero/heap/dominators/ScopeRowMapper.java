/*
 * Maps a selected reachability row to a display item for actions. An empty scope returns null, so
 * it offers no item; any other row gets a scope row for its entry.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.DisplayItem;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ScopeRowMapper extends ItemActionProvider<ObjectRecord> {
  final ReachabilityDataSource source;
  final ReachabilityPanel panel;

  public ScopeRowMapper(ReachabilityDataSource source, TreeTable<ObjectRecord> table, ReachabilityPanel panel) {
    super(table);

    this.source = source;
    this.panel = panel;
  }

  @Override
  protected @Nullable DisplayItem createAction(@NotNull ObjectRecord retained) {
    ScopeEntry node = ReachabilityPanel.entryOf(retained);

    if (node.objects.isEmpty()) return null;

    return new ScopeRow(this, node);
  }
}
