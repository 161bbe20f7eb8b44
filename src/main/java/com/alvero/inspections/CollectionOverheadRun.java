/*
 * Defines the single-level results table for the collection-overhead inspection, with four
 * columns: collection, bytes per element, total bytes and count. Group rows are CollectionGroup
 * entries and compare by their stored fields. Single-collection rows are IndexPair cells whose
 * source id is looked up in the inspection's entries map.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

final class CollectionOverheadRun extends ChunkTableEditor {
  public CollectionOverheadRun(CollectionOverheadInspection owner, HeapSnapshot snapshot) {
    super(snapshot, new ExportName("Collections with biggest storage overhead inspection"),
        "Run inspection to see the results");
    this.owner = owner;
  }

  @Override protected final int getLevelCount() {
    return 1;
  }

  @Override protected final void addColumns(ArrayList<ColumnDefinition<Columns>> out) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The first column sorts and renders its cells as heap objects.
    out.add(new ColumnDefinition<>("Collection", new ObjectComparator(heap),
        new OutgoingRefsRenderer(heap)));
    // Rows of different kinds, or ids missing from the entries map, compare as 0, so such rows
    // sort as equal.
    out.add(new ColumnDefinition<>("Bytes per Element", (a, b) -> {
      if (a instanceof CollectionGroup && b instanceof CollectionGroup) {
        CollectionGroup c1 = (CollectionGroup) a;
        CollectionGroup c2 = (CollectionGroup) b;
        // Groups compare by the largest ratio among their members, not by an average.
        return Assertions.compare(c1.bytesPerElement, c2.bytesPerElement);
      }
      if (a instanceof IndexPair && b instanceof IndexPair) {
        ChainNode c1 = owner.entries.get(((IndexPair) a).getSource());
        ChainNode c2 = owner.entries.get(((IndexPair) b).getSource());
        if (c1 == null || c2 == null) {
          return 0;
        }
        return Assertions.compare(c1.ratio, c2.ratio);
      }
      return 0;
    }, new CollectionOverheadHandler(this), "How much memory particular collection uses to store 1 element"));
    // Total bytes compares groups by the sum of their members' sizes, and single collections by
    // their own measured size.
    out.add(new ColumnDefinition<>("Bytes, Total", (a, b) -> {
      if (a instanceof CollectionGroup && b instanceof CollectionGroup) {
        CollectionGroup c1 = (CollectionGroup) a;
        CollectionGroup c2 = (CollectionGroup) b;
        return Assertions.compare(c1.totalBytes, c2.totalBytes);
      }
      if (a instanceof IndexPair && b instanceof IndexPair) {
        ChainNode c1 = owner.entries.get(((IndexPair) a).getSource());
        ChainNode c2 = owner.entries.get(((IndexPair) b).getSource());
        if (c1 == null || c2 == null) {
          return 0;
        }
        return Assertions.compare(c1.size, c2.size);
      }
      return 0;
    }, new PathNodeSelector(this), "How much memory particular collection uses to store all its " +
        "elements"));
    // Count only orders group rows; any other pair compares as equal.
    out.add(new ColumnDefinition<>("Count", (a, b) -> {
      if (a instanceof CollectionGroup && b instanceof CollectionGroup) {
        return Assertions.compare(((CollectionGroup) a).getCount(), ((CollectionGroup) b).getCount());
      }
      return 0;
    }, new PathCountSelector(this), "Collection count"));
  }

  final CollectionOverheadInspection owner;
}
