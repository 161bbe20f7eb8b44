/*
 * Column holding object references as long IDs assigned by the runtime. A null value is written as
 * 0, and writes to ignored rows are dropped.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.Nullable;

public final class ObjectColumn<T> extends Column {
  public ObjectColumn(String name) {
    super(name);
  }

  public void setValue(int row, @Nullable T value) {
    if (Table.shouldIgnoreRow(row))
      return;

    checkTable();
    CallbackProxy.getInstance().setEventTableLongColumn(myTableIndex, row, myIndex, value != null ? CallbackProxy.getInstance().objectGetID(value) : 0);
  }

  @Override
  int getTypeID() {
    return 5;
  }
}
