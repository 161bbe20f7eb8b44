/*
 * Orders snapshot list rows by the time the model gives for each, so file rows and group rows sort
 * together.
 */
package com.alvero.snapshots;

import com.alvero.util.Assertions;

import java.util.Comparator;

/**
 * Needs the model because group rows have no value of their own; the model derives it from the
 * group's files.
 */
final class NodeTimeComparator implements Comparator {
  final SnapshotTableModel model;

  NodeTimeComparator(SnapshotTableModel model) {
    this.model = model;
  }

  public int compareTimes(SnapshotNode file1, SnapshotNode file2) {
    return Assertions.compare(model.timeOf(file1), model.timeOf(file2));
  }

  @Override
  public int compare(Object o1, Object o2) {
    // This is a raw Comparator: arguments are cast to SnapshotNode, so any other type throws
    // ClassCastException.
    return compareTimes((SnapshotNode) o1, (SnapshotNode) o2);
  }
}
