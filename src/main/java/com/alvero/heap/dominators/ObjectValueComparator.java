/*
 * Orders object records by the value ModulesView.valueOf gives each of them, leaving the
 * comparison of the two values to Assertions.compare.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

class ObjectValueComparator extends ObjectComparator {
  final ModulesView owner;

  ObjectValueComparator(ModulesView owner) {
    this.owner = owner;
  }

  @Override
  public int compareObjects(ObjectRecord left, ObjectRecord right) {
    return Assertions.compare(owner.valueOf(left), owner.valueOf(right));
  }
}
