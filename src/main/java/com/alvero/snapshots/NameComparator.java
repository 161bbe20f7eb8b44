/*
 * Orders local snapshot rows by name, ignoring case. Group rows use their name and entries use
 * their file name, so a group and an entry are compared the same way. Other node types throw
 * UnexpectedValueException.
 */
package com.alvero.snapshots;

import com.alvero.util.UnexpectedValueException;

import java.util.Comparator;

final class NameComparator implements Comparator {

  private String nameOf(SnapshotNode node) {
    if (node instanceof SnapshotKey) {
      return ((SnapshotKey) node).name;
    } else if (node instanceof SnapshotEntry) {
      SnapshotEntry entry = (SnapshotEntry) node;
      return entry.getFileName();
    } else {
      throw new UnexpectedValueException(node);
    }
  }

  public int compareNames(SnapshotNode f1, SnapshotNode f2) {
    return nameOf(f1).compareToIgnoreCase(nameOf(f2));
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareNames((SnapshotNode) o1, (SnapshotNode) o2);
  }
}
