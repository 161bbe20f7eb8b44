package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.snapshot.BitIterator;
import com.alvero.ui.DisplayItem;

/**
 * Object group of one retained-size row: the panel's objects whose group is the row's group.
 */
final class NodeReferences implements DisplayItem {
  final RetainedSizeRowMapper mapper;
  final RetainedNode group;

  NodeReferences(RetainedSizeRowMapper mapper, RetainedNode group) {
    this.mapper = mapper;
    this.group = group;
  }

  @Override
  public String getName() {
    return mapper.owner.groupDescription(group);
  }

  @Override
  public String getDescription() {
    return mapper.owner.groupTooltip(group);
  }

  @Override
  public void setSelection(SnapshotObject objectSet) {
    BitIterator it = mapper.owner.objects.iterator();
    while (it.advance()) {
      int id = it.getCurrent();
      if (group.equals(mapper.owner.groupAt(id))) {
        objectSet.set(id);
      }
    }
  }
}
