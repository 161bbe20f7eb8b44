/*
 * Orders rows by a path string, ignoring case. Group rows use their name, remote snapshot infos
 * use their file path, and anything else raises IllegalArgumentException naming the object.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;

import java.util.Comparator;

final class PathComparator implements Comparator<Object> {
  private String pathOf(Object object) {
    if (object instanceof SnapshotKey) {
      return ((SnapshotKey) object).name;
    } else if (object instanceof TransferableSnapshotInfo) {
      return ((TransferableSnapshotInfo) object).myFilePath;
    } else {
      throw new IllegalArgumentException("Unknown obj: " + object);
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    return pathOf(o1).compareToIgnoreCase(pathOf(o2));
  }
}
