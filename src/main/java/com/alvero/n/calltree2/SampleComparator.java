/*
 * Orders call tree cells by the text owner.formatValue gives for one column, compared with
 * Assertions.compare, so sorting follows formatted values.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class SampleComparator implements Comparator {
  final ColumnSource owner;

  public SampleComparator(final ColumnSource owner, final EventColumn column) {
    this.owner = owner;
    this.column = column;
  }

  private final EventColumn column;

  @Override
  public int compare(Object o1, Object o2) {
    return Assertions.compare(owner.formatValue(o1, column), owner.formatValue(o2, column));
  }
}
