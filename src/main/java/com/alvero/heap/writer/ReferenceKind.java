/*
 * Holds, for one reference class name, a map from class id to its referent field offset.
 * hasReferent fills the map as a side effect of a positive answer, and isReferentAt reads it back.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.ClassDescriptor;

final class ReferenceKind {

  public ReferenceKind(ReferenceFilter owner, String pref) {
    this.owner = owner;
    className = pref;
    referents = new IntMap<>();
  }

  public boolean hasReferent(int classId) {
    if (!owner.isInstanceOf(classId, className)) {
      return false;
    }
    ClassDescriptor ce = owner.graph.getEntry(classId);
    int offset = ce.findReferenceOffset("referent");
    if (offset < 0) {
      return false;
    }
    referents.put(classId, offset);
    return true;
  }

  public boolean isReferentAt(int from, int to) {
    int fieldsCount = owner.graph.getLength(from);
    // The key is graph.getLength(from); a stored offset 2 matches only to == 3.
    Integer fieldIndex = referents.get(fieldsCount);
    if (fieldIndex == null) {
      return false;
    }
    if (1 + fieldIndex != to) {
      return false;
    }
    return true;
  }

  final IntMap<Integer> referents;
  private final String className;
  final ReferenceFilter owner;
}
