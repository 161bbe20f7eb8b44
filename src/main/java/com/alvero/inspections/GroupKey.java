/*
 * Serves as a hash key made from a depth and a class id, equal only when both match.
 */
package com.alvero.inspections;

/**
 * Groups the deepest objects by their distance to the GC roots and their class.
 */
final class GroupKey {
  final int depth;
  final int classId;

  GroupKey(int depth, int classId) {
    this.depth = depth;
    this.classId = classId;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GroupKey)) return false;
    GroupKey other = (GroupKey) o;
    return depth == other.depth && classId == other.classId;
  }

  @Override
  public int hashCode() {
    // Agrees with equals; e.g. depth 2 and class 5 hash to 2 * 31 + 5 = 67.
    return depth * 31 + classId;
  }
}
