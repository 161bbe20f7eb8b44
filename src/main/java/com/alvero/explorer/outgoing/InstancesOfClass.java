/*
 * Selection source for one hierarchy node. It names and describes itself from the node's names,
 * and selects each object of the view's objectSet whose heap.getDominator value equals the node's
 * id.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.BitIterator;
import com.alvero.ui.DisplayItem;
import org.jetbrains.annotations.NotNull;

class InstancesOfClass implements DisplayItem {
  final ObjectNode node;
  @NotNull
  final HierarchyInfoProvider provider;

  public InstancesOfClass(HierarchyInfoProvider provider, ObjectNode treeNode) {
    this.provider = provider;
    this.node = treeNode;
  }

  @Override
  public String getName() {
    return "Instances of '" + node.getDisplayName() + "'";
  }

  @Override
  public String getDescription() {
    return "Instances of class '" + node.getClassName() + "'";
  }

  @Override
  public void setSelection(@NotNull SnapshotObject toSet) {
    // The scan covers the whole objectSet on each call and adds ids in the iterator's order.
    for (BitIterator it = provider.snapshot.objectSet.iterator(); it.advance(); ) {
      int o = it.getCurrent();
      int classLoaderId = provider.snapshot.heap.getDominator(o);
      if (node.objectId == classLoaderId) {
        toSet.add(o);
      }
    }
  }
}
