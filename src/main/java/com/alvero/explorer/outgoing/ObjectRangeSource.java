/*
 * Selection source over one ObjectRange: its name and description are the range's one-based label,
 * and setSelection adds each id of the range's slice, from the last to the first.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import org.jetbrains.annotations.NotNull;

class ObjectRangeSource implements DisplayItem {
  @NotNull final ObjectRange range;
  public ObjectRangeSource(ObjectRange range) {
    this.range = range;
  }

  @Override
  public String getName() {
    return range.describeRange(range.offset, range.count);
  }

  @Override
  public String getDescription() {
    return getName();
  }

  @Override
  public void setSelection(@NotNull SnapshotObject toSet) {
    for (int i = range.count - 1; i >= 0; i--) {
      int objectId = range.objectIds[range.offset + i];
      toSet.add(objectId);
    }
  }
}
