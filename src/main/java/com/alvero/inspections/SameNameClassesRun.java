/*
 * Defines the single-level results table for same-name classes, with two columns: the class
 * objects and the number of class loaders.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

final class SameNameClassesRun extends ChunkTableEditor {
  public SameNameClassesRun(HeapSnapshot snapshot) {
    super(snapshot, new ExportName("Classes with same name inspection"),
        "Run inspection to see the results");
  }

  @Override protected int getLevelCount() {
    return 1;
  }

  @Override protected void addColumns(ArrayList<ColumnDefinition<Columns>> out) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The first column sorts and renders its cells as heap objects using heap.
    out.add(new ColumnDefinition<>("Class Name", new ObjectComparator(heap),
        new OutgoingRefsRenderer(heap)));
    // Only pairs of SameNameClassGroup rows are ordered, by loader count; any other pair compares
    // as equal, so member rows get no loader ordering.
    out.add(new ColumnDefinition<>("Class Loaders", (a, b) -> {
      if ((a instanceof SameNameClassGroup) && (b instanceof SameNameClassGroup)) {
        SameNameClassGroup c1 = ((SameNameClassGroup) a);
        SameNameClassGroup c2 = ((SameNameClassGroup) b);
        return Assertions.compare(c1.loaderCount, c2.loaderCount);
      }
      return 0;
    }, new SameNameClassesHandler(this), "How many class loaders have a class with this name"));
  }
}
