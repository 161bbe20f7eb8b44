/*
 * Turns table rows of a retained size panel into NodeReferences items built from each row's group
 * node; createAction casts the row and delegates to groupForRow.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.DisplayItem;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;

class RetainedSizeRowMapper extends ItemActionProvider {
  final AbstractRetainedSizePanel owner;
  final RetainedSizeActions provider;

  public RetainedSizeRowMapper(RetainedSizeActions provider, TreeTable tree,
      AbstractRetainedSizePanel owner) {
    super(tree);
    this.provider = provider;
    this.owner = owner;
  }

  protected DisplayItem groupForRow(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // groupOf throws IllegalStateException for a row without a target, so such a row never reaches
    // NodeReferences.
    return new NodeReferences(this, provider.owner.groupOf(row));
  }

  @Override
  protected DisplayItem createAction(Object row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return groupForRow(((ObjectRecord) row));
  }
}
