/*
 * Column that passes string values for valid rows to the event table through CallbackProxy,
 * reporting type ID 2.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class StringColumn extends Column {
  public StringColumn(String name) {
    super(name);
  }

  public void setValue(int row, String value) {
    if (Table.shouldIgnoreRow(row)) {
      return;
    }
    checkTable();
    CallbackProxy.getInstance().setEventTableStringColumn(myTableIndex, row, myIndex, value);
  }

  @Override
  int getTypeID() {
    return 2;
  }
}
