/*
 * Contract for a displayable item with a name, a description and a selected snapshot object.
 */
package com.alvero.ui;

import com.alvero.heap.model.SnapshotObject;

public interface DisplayItem {
  String getName();

  String getDescription();

  void setSelection(SnapshotObject item);
}
