/*
 * Orders by a first comparator and consults the second only to break ties.
 */
package com.alvero.treetable;

import java.util.Comparator;

final class ChainedComparator<T> implements Comparator<T> {
  private final Comparator<? super T> comparator1;
  private final Comparator<? super T> comparator2;

  public ChainedComparator(Comparator<? super T> comparator1, Comparator<? super T> comparator2) {
    if (comparator1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (comparator2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.comparator1 = comparator1;
    this.comparator2 = comparator2;
  }

  public int compare(T o1, T o2) {
    int result1 = comparator1.compare (o1, o2);
    // Example: if comparator1 returns 0 for two items, comparator2's result decides; any nonzero
    // result from comparator1 is returned unchanged without calling comparator2.
    return (result1 != 0) ? result1 : comparator2.compare (o1, o2);
  }
}
