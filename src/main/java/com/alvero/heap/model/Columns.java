/*
 * Interface carrying a shared empty array and a helper that turns an ArrayList of Columns into an
 * array; an empty list gives a zero-length array.
 */
package com.alvero.heap.model;

import java.util.ArrayList;

public interface Columns {
  public static final Columns[] EMPTY = new Columns[0];

  public static Columns[] toArray(ArrayList<Columns> list) {
    if (list == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Columns[] result = list.toArray(new Columns[0]);
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }
}
