/*
 * DisplayItem variant that additionally accepts a start and an end snapshot object as a range.
 */
package com.alvero.ui;

import com.alvero.heap.model.SnapshotObject;

public interface PairedDisplayItem extends DisplayItem {
  void setRange(SnapshotObject start, SnapshotObject end);
}
