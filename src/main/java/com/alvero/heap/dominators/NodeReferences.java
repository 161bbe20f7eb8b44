/*
 * Exposes one retained-size row as a display item: the name and tooltip come from the owning panel
 * for the row's group. setSelection marks the matching objects by scanning all of the panel's
 * objects each time, using the same groupAt and expandGroup rules as ClassNameFilter. This makes a
 * tree row select the objects of every group nested under it.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.snapshot.BitIterator;
import com.alvero.ui.DisplayItem;

import java.util.Arrays;

/**
 * Object group of one retained-size row: the panel's objects whose group is the row's group or
 * lies under it.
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
    // The name and description are computed on every call from the owning panel.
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
      RetainedNode own = mapper.owner.groupAt(id);
      // In a tree, a row also holds the objects of the groups under it (a package, its classes').
      if (group.equals(own) || mapper.owner.usesBiggestFinder() && Arrays.asList(mapper.owner.expandGroup(own)).contains(group)) {
        objectSet.set(id);
      }
    }
  }
}
