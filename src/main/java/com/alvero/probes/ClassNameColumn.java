/*
 * Column that stores a class by its name string. Writes to ignored rows are dropped, and a null
 * value fails because getName is called on it.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class ClassNameColumn extends Column {
  public ClassNameColumn(String name) {
    super(name);
  }

  public void setValue(int row, Class value) {
    if (Table.shouldIgnoreRow(row))
      return;

    checkTable();
    CallbackProxy.getInstance().setEventTableStringColumn(myTableIndex, row, myIndex, value.getName());
  }

  @Override
  int getTypeID() {
    return 4;
  }
}
