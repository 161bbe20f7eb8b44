/*
 * Orders reachability rows by the natural order of their scope kinds; both records must hold scope
 * entries, or the casts fail.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;

final class KindComparator extends ObjectComparator {
  @Override
  public int compareObjects(ObjectRecord x1, ObjectRecord x2) {
    ScopeEntry a = (ScopeEntry) x1.target;
    ScopeEntry b = (ScopeEntry) x2.target;

    return a.kind.compareTo(b.kind);
  }
}
