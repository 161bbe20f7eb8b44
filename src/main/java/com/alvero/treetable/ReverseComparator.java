/*
 * Reverses a wrapped comparator's order by negating each of its results.
 */
package com.alvero.treetable;

import java.util.Comparator;

final class ReverseComparator<T> implements Comparator<T> {
  private final Comparator<? super T> inverse;

  public ReverseComparator(Comparator<? super T> inverse) {
    this.inverse = inverse;
  }

  public int compare(T o1, T o2) {
    return -inverse.compare (o1, o2);
  }
}
