/*
 * Renders the description cell of a reachability row with its scope kind's icon, small spacing and
 * description text.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.Reachability;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;
import org.jetbrains.annotations.NotNull;

final class DescriptionColumn extends AbstractDataRenderer<ObjectRecord> {
  @Override
  protected final void configure(@NotNull CellRenderState<? extends ObjectRecord> state) {
    ObjectRecord node = state.value;
    // Rows whose target is not a scope entry are left unconfigured, which keeps the cast in
    // entryOf from failing.
    if (!(node.target instanceof ScopeEntry)) return;

    ScopeEntry entry = ReachabilityPanel.entryOf(node);
    Reachability kind = entry.kind;
    setIcon(kind.icon);
    setSpacing(Spacing.small);
    setDescription(kind.description);
  }
}
