/*
 * Holds a column's fixed, non-null name and the two indexes that place it in its table, both set
 * together by assignToTable. Until then the table index is zero, and checkTable treats zero as not
 * yet assigned.
 */
package com.alvero.probes;

/**
 * A column of a probe's event table. Its table assigns the table and column indexes when it is
 * created, on its first row. Only the column classes of this package may extend it.
 */
public abstract class Column {
  private final String myName;
  int myTableIndex;
  int myIndex;

  Column(String name) {
    if (name == null) throw new IllegalArgumentException("column name must not be null");
    myName = name;
  }

  public final String getName() {
    return myName;
  }

  /** The agent's type code of the column's values. */
  abstract int getTypeID();

  final void assignToTable(int tableIndex, int index) {
    myTableIndex = tableIndex;
    myIndex = index;
  }

  /** Fails when a value is set before the column's table has created a row. */
  final void checkTable() {
    if (myTableIndex == 0) throw new IllegalStateException("column " + myName + " is not assigned to a table: create a row first");
  }
}
