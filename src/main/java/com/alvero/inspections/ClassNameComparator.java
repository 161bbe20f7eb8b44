/*
 * Orders null-field rows by the name of the class each entry's classIndex points at in the panel's
 * snapshot, ignoring case.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;

final class ClassNameComparator extends ObjectComparator {
  final NullFieldsPanel panel;

  ClassNameComparator(NullFieldsPanel panel) {
    this.panel = panel;
  }

  @Override
  public int compareObjects(ObjectRecord a, ObjectRecord b) {
    // Targets are cast directly, without the null check that getEntry does.
    NullFieldEntry a1 = (NullFieldEntry) a.target;
    NullFieldEntry b1 = (NullFieldEntry) b.target;
    return panel.snapshot.getClass(a1.classIndex).getName().compareToIgnoreCase(panel.snapshot.getClass(b1.classIndex).getName());
  }
}
