/*
 * Builds the flat table of object ages, where each root row is one AgeRange and every number
 * column reads the four per-range maps held here. getRoots asks ClassGarbageStats to fill those
 * maps from the view's snapshot, settings and context, then turns their keys into rows. The column
 * renderers and sort comparators share the same maps, so cells and ordering both reflect the most
 * recent fill. The average column is derived from two of the maps rather than stored.
 */
package com.alvero.heap.dominators;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.ObjectLongMap;
import com.alvero.snapshot.AverageMetric;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.ui.ValueFormat;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.HashSet;

final class AgeTableModel extends FilteredTreeModel {
  /**
   * Maps keyed by age range and filled in getGroups; renderers and comparators look up values here
   * by the row's range.
   */
  final ObjectLongMap<AgeRange> gcedCounts = new ObjectLongMap<AgeRange>();
  final ObjectLongMap<AgeRange> gcedSizes = new ObjectLongMap<AgeRange>();
  final CountingMap<AgeRange> existingCounts = new CountingMap<AgeRange>();
  final ObjectLongMap<AgeRange> existingSizes = new ObjectLongMap<AgeRange>();
  final AgeView view;

  // average size scaled by 10, shown with one decimal digit
  long avgGcedSize(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Example: 250 bytes over 4 objects gives 10 * 250 = 2500 divided by 4, which is 625 and
    // displays as 62.5.
    return AverageMetric.divide(10L * gcedSizes.get(range), gcedCounts.get(range));
  }

  public AgeTableModel(AgeView view) {
    super(AgeRange.EMPTY);
    this.view = view;
    ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    // The age column sorts by each range's maxAge, not by its label text.
    columns.add(new ColumnDefinition<AgeRange>("Object Age",
        (left, right) -> Assertions.compare(left.maxAge, right.maxAge), new AgeColumn(this, view)));
    columns.add(new ColumnDefinition<AgeRange>("GCed Objects",
        (left, right) -> Assertions.compare(gcedCounts.get(left), gcedCounts.get(right)),
        new AgeGcedObjectsColumn(this, view),
        com.alvero.heap.model.GcedObjectsColumn.getDetailedDescription()));
    columns.add(new ColumnDefinition<AgeRange>("GCed Size",
        (left, right) -> Assertions.compare(gcedSizes.get(left), gcedSizes.get(right)),
        new AgeGcedSizeColumn(this, view),
        com.alvero.heap.model.GcedSizeColumn.getDetailedDescription()));
    columns.add(new ColumnDefinition<AgeRange>("Avg. GCed Size",
        (left, right) -> Assertions.compare(avgGcedSize(left), avgGcedSize(right)),
        new AgeAvgGcedSizeColumn(this, ValueFormat.DIVIDE_BY_10_0, view),
        com.alvero.heap.model.AvgGcedSizeColumn.getLongDescription()));
    columns.add(new ColumnDefinition<AgeRange>("Existing Objects",
        (left, right) -> Assertions.compare(existingCounts.get(left), existingCounts.get(right)),
        new AgeExistingObjectsColumn(this, view), null));
    columns.add(new ColumnDefinition<AgeRange>("Existing Size",
        (left, right) -> Assertions.compare(existingSizes.get(left), existingSizes.get(right)),
        new AgeExistingSizeColumn(this, view), null));
    setColumns(columns, 1);
  }

  protected AgeRange[] getGroups() {
    ClassGarbageStats.fillFrameStats(view.module.getSnapshotInfo(), view.snapshot, view.settings,
        view.context, gcedCounts, gcedSizes, existingCounts, existingSizes);
    // A set unions the keys of both count maps, so a range with only GCed or only existing objects
    // still gets a row, and a range found in both appears once.
    HashSet<AgeRange> result = new HashSet<AgeRange>();
    {
      Object[] keys = gcedCounts.keys();
      for (Object key : keys) {
        result.add((AgeRange) key);
      }
    }
    {
      Object[] keys = existingCounts.keys();
      for (Object key : keys) {
        result.add((AgeRange) key);
      }
    }
    // The typed array argument makes toArray return AgeRange[]; row order follows the hash set and
    // is left to the table's sorting.
    AgeRange[] array = result.toArray(AgeRange.EMPTY);
    if (array == null) throw new IllegalStateException("Method must not return null");
    return array;
  }

  @Override
  protected Object[] getRoots() {
    AgeRange[] groups = getGroups();
    if (groups == null) throw new IllegalStateException("Method must not return null");
    return groups;
  }
}
