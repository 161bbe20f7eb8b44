/*
 * Orders cells by the raw values owner.getValue returns for one column, compared with
 * Assertions.compare, rather than by formatted text.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class ValueComparator implements Comparator {

  final ColumnSource owner;

  public ValueComparator(final ColumnSource owner, final EventColumn column) {
    this.owner = owner;
    this.column = column;
  }

  private final EventColumn column;

  @Override
  public int compare(Object o1, Object o2) {
    return Assertions.compare(owner.getValue(o1, column), owner.getValue(o2, column));
  }
}
