/*
 * Orders null-field rows by their whole-number null percentage, so entries whose percentages
 * truncate to the same value compare as equal.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

final class PercentComparator extends ObjectComparator {
  final NullFieldsPanel panel;

  PercentComparator(NullFieldsPanel panel) {
    this.panel = panel;
  }

  @Override
  public int compareObjects(ObjectRecord a, ObjectRecord b) {
    NullFieldEntry a1 = (NullFieldEntry) a.target;
    NullFieldEntry b1 = (NullFieldEntry) b.target;
    return Assertions.compare(a1.getPercent(), b1.getPercent());
  }
}
