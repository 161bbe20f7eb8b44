/*
 * Builds the flat table of classes for the garbage view, with one root row per ClassName showing
 * counts and sizes of GCed and still-existing objects. getRoots has ClassGarbageStats fill four
 * per-class maps from the panel's snapshot info, garbage stats, options and settings, then makes
 * rows from the GCed map's keys. Renderers and sort comparators read the same maps, so both track
 * the latest fill. The average column is computed from two maps on each lookup.
 */
package com.alvero.heap.dominators;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.ObjectLongMap;
import com.alvero.deobfuscator.ClassName;
import com.alvero.snapshot.AverageMetric;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.ui.ValueFormat;
import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.List;

final class ClassTableModel extends FilteredTreeModel {
  final ObjectLongMap<ClassName> gcedCounts = new ObjectLongMap<ClassName>();
  final ObjectLongMap<ClassName> gcedSizes = new ObjectLongMap<ClassName>();
  final CountingMap<ClassName> existingCounts = new CountingMap<ClassName>();
  final ObjectLongMap<ClassName> existingSizes = new ObjectLongMap<ClassName>();
  final GarbageClassPanel view;

  // average size scaled by 10, shown with one decimal digit
  long avgGcedSize(ClassName clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Example: 90 bytes over 6 objects gives 900 divided by 6, which is 150 and displays as 15.0.
    return AverageMetric.divide(10L * gcedSizes.get(clazz), gcedCounts.get(clazz));
  }

  public ClassTableModel(GarbageClassPanel view) {
    super(ClassName.EMPTY);
    this.view = view;
    ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    // The class column sorts with the shared object-order comparator instead of by map values.
    columns.add(new ColumnDefinition<ClassName>("Class", new ObjectOrderComparator(),
        new ValueRenderer(true)));
    columns.add(new ColumnDefinition<ClassName>("GCed Objects",
        (left, right) -> Assertions.compare(gcedCounts.get(left), gcedCounts.get(right)),
        new GcedObjectsColumn(this, view),
        com.alvero.heap.model.GcedObjectsColumn.getDetailedDescription()));
    columns.add(new ColumnDefinition<ClassName>("GCed Size",
        (left, right) -> Assertions.compare(gcedSizes.get(left), gcedSizes.get(right)),
        new GcedSizeColumn(this, view),
        com.alvero.heap.model.GcedSizeColumn.getDetailedDescription()));
    // The format passed here undoes the factor of 10 in avgGcedSize, so sorting uses the scaled
    // value while cells show the real one.
    columns.add(new ColumnDefinition<ClassName>("Avg. GCed Size",
        (left, right) -> Assertions.compare(avgGcedSize(left), avgGcedSize(right)),
        new AvgGcedSizeColumn(this, ValueFormat.DIVIDE_BY_10_0, view),
        com.alvero.heap.model.AvgGcedSizeColumn.getLongDescription()));
    columns.add(new ColumnDefinition<ClassName>("Existing Objects",
        (left, right) -> Assertions.compare(existingCounts.get(left), existingCounts.get(right)),
        new ExistingObjectsColumn(this, view), null));
    columns.add(new ColumnDefinition<ClassName>("Existing Size",
        (left, right) -> Assertions.compare(existingSizes.get(left), existingSizes.get(right)),
        new ExistingSizeColumn(this, view), null));
    setColumns(columns, 1);
  }

  protected ClassName[] getClasses() {
    ClassGarbageStats.fillClass2Garbage(view.snapshotInfo.getSnapshotInfo(), view.garbageStats,
        view.garbageOptions, view.settings, gcedCounts, gcedSizes, existingCounts, existingSizes);
    // Rows come only from gcedCounts keys, so a class with existing objects but none GCed gets no
    // row; the list is presized to that map's size.
    final List<ClassName> result = new ArrayList<ClassName>(gcedCounts.size());
    gcedCounts.forEachEntry((clazz, count) -> {
      result.add(clazz);
      return true;
    });
    ClassName[] array = result.toArray(ClassName.EMPTY);
    if (array == null) throw new IllegalStateException("Method must not return null");
    return array;
  }

  @Override
  protected Object[] getRoots() {
    ClassName[] classes = getClasses();
    if (classes == null) throw new IllegalStateException("Method must not return null");
    return classes;
  }
}
