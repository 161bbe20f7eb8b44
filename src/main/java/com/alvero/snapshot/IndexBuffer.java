/*
 * Mutable holder for a table index, a record id and an int array.
 */
package com.alvero.snapshot;

public class IndexBuffer {
  public int tableIndex;
  public int recordId;
  public int[] values;
}
