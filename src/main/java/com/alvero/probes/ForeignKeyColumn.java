/*
 * Int column that refers to rows of another table. Its name is the target table's index as a
 * decimal string, so index 3 gives "3".
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class ForeignKeyColumn extends Column {
  public ForeignKeyColumn(Table targetTable) {
    super(Integer.toString(targetTable.getIndex()));
  }

  public void setValue(int row, int value) {
    if (Table.shouldIgnoreRow(row))
      return;

    checkTable();
    CallbackProxy.getInstance().setEventTableInt32Column(myTableIndex, row, myIndex, value);
  }

  @Override
  int getTypeID() {
    return 3;
  }
}
