/*
 * An event column of data type 1 that has an end. By default each value is read from the owner's
 * store by event index and this column's index.
 */
package com.alvero.snapshot;

public class TimedProbe extends EventColumn {
  TimedProbe(final EventTable owner, final int index, final String name) {
    super(owner, index, name);
  }

  @Override
  public final int getDataType() {
    return 1;
  }

  @Override
  public final boolean hasEnd() {
    return true;
  }

  @Override
  public long getValue(final int eventIndex) {
    return owner.store.getValue(owner, eventIndex, index);
  }
}
