/*
 * Turns table rows into GenerationGroup items: createAction casts the row to ObjectRecord, and
 * groupForRow wraps its generation number with the snapshot's generation information.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;

class GenerationRowMapper extends ItemActionProvider {
  final GenerationsPanel owner;
  final GenerationsActions provider;

  public GenerationRowMapper(GenerationsActions provider, TreeTable tree, GenerationsPanel owner) {
    super(tree);
    this.provider = provider;
    this.owner = owner;
  }

  protected DisplayItem groupForRow(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Integer generation = GenerationsPanel.generationOf(row);
    // The snapshot is reached through the actions provider's panel, which GenerationsActions sets
    // to the same panel it passes here as owner.
    SnapshotDatabase info = provider.owner.snapshot.getSnapshotInfo();
    return new GenerationGroup(this, info, generation);
  }

  @Override
  protected DisplayItem createAction(Object row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return groupForRow(((ObjectRecord) row));
  }
}
