/*
 * Selectable object group for a dominator node, named after the node's reference and selecting the
 * node's own target objects from the panel's id array.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class PathObjectGroup implements DisplayItem {
  final DominatorNode path;
  final MergedPathsDataProvider provider;

  public PathObjectGroup(MergedPathsDataProvider provider, DominatorNode path) {
    this.provider = provider;
    this.path = path;
  }

  @Override
  public String getName() {
    // Special nodes have no reference and get a generic name.
    if (this.path.isSpecial()) {
      return "Objects";
    }
    return "Accessible via '" + this.path.getReference().getName() + "'";
  }

  @Override
  public String getDescription() {
    if (this.path.isSpecial()) {
      return "Objects";
    }
    // The description uses the reference's display name, while getName uses its plain name.
    return "Accessible via '" + this.path.getReference().getDisplayName() + "'";
  }

  @Override
  public void setSelection(SnapshotObject objectSet) {
    if (objectSet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Adds the target objects themselves, with no dominator climbing, unlike toObjectSet.
    for (int i = this.path.start; i < this.path.end; i++) {
      objectSet.add(this.provider.panel.objectIds[i]);
    }
  }
}
