/*
 * Orders remote snapshot infos by last-modified time in milliseconds; as a raw Comparator it casts
 * both arguments, so any other type throws ClassCastException.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class TimeComparator implements Comparator {
  public int compareModified(TransferableSnapshotInfo o1, TransferableSnapshotInfo o2) {
    return Assertions.compare(o1.myLastModifiedMs, o2.myLastModifiedMs);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareModified((TransferableSnapshotInfo) o1, (TransferableSnapshotInfo) o2);
  }
}
