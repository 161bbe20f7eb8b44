/*
 * Column of 32-bit ints that passes each write to the runtime and drops writes to ignored rows.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class IntColumn extends Column {
  public IntColumn(String name) {
    super(name);
  }

  public void setValue(int row, int value) {
    if (Table.shouldIgnoreRow(row))
      return;

    checkTable();
    CallbackProxy.getInstance().setEventTableInt32Column(myTableIndex, row, myIndex, value);
  }

  /**
   * Zero and negative values leave the cell unwritten.
   */
  public void setValueIfPositive(int row, int value) {
    if (value > 0)
      setValue(row, value);
  }

  @Override
  int getTypeID() {
    return 0;
  }
}
