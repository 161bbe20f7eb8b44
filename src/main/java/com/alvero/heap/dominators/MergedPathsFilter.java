/*
 * Keeps only merged-paths rows that carry something to show.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.RowFilter;

final class MergedPathsFilter implements RowFilter {
  MergedPathsFilter() {
  }

  public boolean isInteresting(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A row passes if it is a class-tree node, has a non-zero depth, or has a fieldIndex or
    // objectId that is neither zero nor MIN_VALUE. MIN_VALUE counts as empty, so a depth-0 row
    // with fieldIndex MIN_VALUE and objectId 0 is dropped.
    return row.target instanceof ClassTreeNode || row.depth != 0 || !(row.fieldIndex == Integer.MIN_VALUE || row.fieldIndex == 0) || !(row.objectId == Long.MIN_VALUE || row.objectId == 0);
  }

  @Override
  public boolean accept(Object row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isInteresting((ObjectRecord) row);
  }
}
