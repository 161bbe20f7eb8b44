/*
 * Adds no behaviour to FieldTable; it only gives the shallow-size table its own type.
 */
package com.alvero.heap.model;

/**
 * The shallow size of each object, filled while a snapshot loads.
 */
public final class SizeTable extends FieldTable {
  public SizeTable(int capacity) {
    super(capacity);
  }
}
