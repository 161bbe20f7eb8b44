/*
 * Filters unreachable objects, keeping each one whose getDominator value equals the class id given
 * at construction.
 */
package com.alvero.views;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;

final class SerializableClassFilter extends Filter {
  private final int classId;

  public SerializableClassFilter(int classId) {
    this.classId = classId;
  }

  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    SnapshotObject selection = snapshot.newObjectSet();
    BitIterator iterator = snapshot.getUnreachable().iterator();
    while (iterator.advance()) {
      int id = iterator.getCurrent();
      // This local shadows the field, so the comparison below needs this.classId to reach the
      // constructor's value.
      int classId = snapshot.getDominator(id);
      if (classId == this.classId) {
        selection.add(id);
      }
    }
    return selection;
  }

  @Override
  public String describe() {
    return "Serializables";
  }
}
