/*
 * Orders null-field rows by field name, ignoring case, so equally named fields of different
 * classes compare as equal and sort next to each other.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;

final class FieldNameComparator extends ObjectComparator {
  final NullFieldsPanel panel;

  FieldNameComparator(NullFieldsPanel panel) {
    this.panel = panel;
  }

  @Override
  public int compareObjects(ObjectRecord a, ObjectRecord b) {
    NullFieldEntry a1 = (NullFieldEntry) a.target;
    NullFieldEntry b1 = (NullFieldEntry) b.target;
    return a1.field.getName().compareToIgnoreCase(b1.field.getName());
  }
}
