/*
 * Predicate deciding whether a single node is accepted.
 */
package com.alvero.treetable;

public interface RowFilter<T> {
  boolean accept(T node);
}
