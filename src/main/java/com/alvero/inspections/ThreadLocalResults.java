/*
 * Two-level results table for the thread local inspection with three columns: the thread local
 * object, its variable count and its retained size. getRetainedSize gives a ThreadLocalNode's
 * total size, the heap's retained size of an IndexPair's source, or -1 for anything else. The size
 * column's sort and ThreadLocalSizeHandler both rely on it.
 */
package com.alvero.inspections;

import java.util.ArrayList;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.export.ExportName;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

final class ThreadLocalResults extends ChunkTableEditor {
  final ThreadLocalInspection owner;

  public ThreadLocalResults(ThreadLocalInspection owner, HeapSnapshot heap) {
    super(heap, new ExportName("Thread local variables inspection"), "Run inspection to see the results");
    this.owner = owner;
  }

  @Override
  protected int getLevelCount() {
    return 2;
  }

  @Override
  protected void addColumns(ArrayList<ColumnDefinition<Columns>> columns) {
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    columns.add(new ColumnDefinition<Columns>("Thread Local", new ObjectComparator(this.heap),
        new OutgoingRefsRenderer(this.heap)));
    columns.add(new ColumnDefinition<Columns>("Variables",
        (o1, o2) -> {
          // Only two ThreadLocalNode rows are ordered, by length; mixed pairs and child rows
          // compare as equal.
          if (o1 instanceof ThreadLocalNode && o2 instanceof ThreadLocalNode) {
            return Assertions.compare(((ThreadLocalNode) o1).length, ((ThreadLocalNode) o2).length);
          } else {
            return 0;
          }
        }
        , new ThreadLocalCountHandler(this), "Number of thread local variables"));
    columns.add(new ColumnDefinition<Columns>("Retained Size",
        (o1, o2) -> {
          long size1 = getRetainedSize(o1);
          long size2 = getRetainedSize(o2);
          // Sizes are compared only when both are positive and both rows are the same class; a
          // ThreadLocalNode against an IndexPair, or any row giving -1, compares as equal.
          if (size1 > 0 && size2 > 0 && o1.getClass() == o2.getClass()) {
            return Assertions.compare(size1, size2);
          }
          return 0;
        }
        , new ThreadLocalSizeHandler(this, null), "Retained size of thread local value objects (in bytes)"));
  }

  long getRetainedSize(Columns obj) {
    if (obj instanceof ThreadLocalNode) {
      return ((ThreadLocalNode) obj).getTotalSize();
    } else if (obj instanceof IndexPair) {
      return heap.getRetainedSize(((IndexPair) obj).getSource());
    } else {
      // -1 marks rows without a size; both callers treat sizes of zero or less as absent.
      return -1;
    }
  }
}
