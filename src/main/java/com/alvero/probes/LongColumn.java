/*
 * Column of 64-bit longs that passes each write to the runtime and drops writes to ignored rows.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class LongColumn extends Column {
  public LongColumn(String name) {
    super(name);
  }

  public void setValue(int row, long value) {
    if (Table.shouldIgnoreRow(row))
      return;

    checkTable();
    CallbackProxy.getInstance().setEventTableLongColumn(myTableIndex, row, myIndex, value);
  }

  /**
   * Zero and negative values leave the cell unwritten, so 0 and -1 both skip the write.
   */
  public void setValueIfPositive(int row, long value) {
    if (value > 0)
      setValue(row, value);
  }

  @Override
  int getTypeID() {
    return 1;
  }
}
