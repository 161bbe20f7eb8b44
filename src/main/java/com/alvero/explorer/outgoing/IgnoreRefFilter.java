/*
 * Decides which heap nodes and edges the disjoint-path search in PathsExplorer may use. It
 * combines the explorer's optional filter, the soft/weak setting and the user's ignored
 * references.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ReferenceFilter;

class IgnoreRefFilter implements ReferenceFilter {
  final boolean ignoreSoftWeak;
  final PathsExplorer owner;

  IgnoreRefFilter(PathsExplorer owner, boolean ignoreSoftWeak) {
    this.owner = owner;
    this.ignoreSoftWeak = ignoreSoftWeak;
  }

  @Override
  public boolean acceptsNode(int ordinal) {
    return owner.filter == null || owner.filter.acceptsNode(ordinal);
  }

  @Override
  public boolean acceptsEdge(int source, int target) {
    if (owner.filter != null && !owner.filter.acceptsEdge(source, target)) return false;

    // Soft/weak pruning applies only when there is no external filter. A ref that is not kept
    // passes only when the target is a finalizer root and the map reports the ref as dropped.
    if (owner.filter == null && ignoreSoftWeak) {
      com.alvero.heap.writer.ReferenceFilter filter = owner.heap.getRootTypeMap();
      if (!filter.isKeptRef(source, target)) {
        if (!owner.isFinalizer || !filter.isDroppedRef(source, target)) {
          return false;
        }
      }
    }

    for (int i = 0; i < owner.ignoredRefs.size(); ++i) {
      IndexPair ref = owner.ignoredRefs.get(i);
      if (ref.getSource() == source && ref.getTarget() == target) {
        return false;
      }
    }

    return true;
  }
}
