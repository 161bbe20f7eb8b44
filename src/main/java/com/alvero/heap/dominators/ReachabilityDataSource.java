/*
 * Answers context lookups for the reachability panel. The object group key yields an action built
 * by a scope row mapper over the table, the hint key yields a help hint on reachability scopes,
 * and the view set key yields the panel's object set. All other keys give null.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.HelpHint;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

public final class ReachabilityDataSource extends UiContext {

  private final ItemActionProvider<ObjectRecord> provider;

  final ReachabilityPanel panel;

  public ReachabilityDataSource(ReachabilityPanel panel, @NotNull TreeTable table) {
    this.panel = panel;
    provider = new ScopeRowMapper(this, table, panel);
  }

  @Override
  public Object getValue(@NotNull ContextKey key) {
    if (ContextKey.MEM_OBJECT_GROUP == key) return provider.buildAction();
    if (ContextKey.HINT == key)
      return new HelpHint(ConfigHelpTopics.reachability, "Reachability scopes");
    if (key == ContextKey.VIEW_SET) {
      return panel.objectSet;
    }
    return null;
  }
}
