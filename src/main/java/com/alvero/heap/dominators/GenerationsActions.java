/*
 * Answers context queries for the generations panel: the object group key yields an action built
 * from the selected rows through GenerationRowMapper, the hint key a fresh help hint on
 * generations, the view set key the panel's object set, and every other key null.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

public final class GenerationsActions extends UiContext {
  private final ItemActionProvider<ObjectRecord> rows;
  final GenerationsPanel owner;

  public GenerationsActions(GenerationsPanel owner, TreeTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.owner = owner;
    // The mapper gets this provider so it can reach the panel's snapshot.
    rows = new GenerationRowMapper(this, table, owner);
  }

  @Override
  public Object getValue(ContextKey key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (ContextKey.MEM_OBJECT_GROUP == key) {
      return rows.buildAction();
    }

    if (ContextKey.HINT == key) {
      return new HelpHint(HelpTopics.generations,
          "Generations: distribute objects by time of their creation");
    }

    if (key == ContextKey.VIEW_SET) {
      return this.owner.objects;
    } else {
      return null;
    }
  }
}
