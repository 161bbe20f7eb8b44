/*
 * Orders null-field rows by estimated waste, which is the null count times the snapshot's pointer
 * size, so within one snapshot it ranks rows as the null count does.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

final class WasteComparator extends ObjectComparator {
  final NullFieldsPanel panel;

  WasteComparator(NullFieldsPanel panel) {
    this.panel = panel;
  }

  @Override
  public int compareObjects(ObjectRecord a, ObjectRecord b) {
    NullFieldEntry a1 = (NullFieldEntry) a.target;
    NullFieldEntry b1 = (NullFieldEntry) b.target;
    return Assertions.compare(a1.getWaste(panel.snapshot), b1.getWaste(panel.snapshot));
  }
}
