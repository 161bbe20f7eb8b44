/*
 * Tree node for a slice of a shared id array: count entries starting at offset. Its children are
 * IndexPair rows with target -1, built on the first getChild call and cached. newSource exposes
 * the same slice as a selection source.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.RichTextBuilder;
import org.jetbrains.annotations.NotNull;

public class ObjectRange extends AbstractNode {

  public static final ObjectRange[] EMPTY2 = {};
  private IndexPair[] objectRefs;
  final int[] objectIds;
  final int offset;    //this number of objects before
  final int count;
  private final long totalSize; //total size of all objects in the range

  public ObjectRange(RichTextBuilder label, int[] objectIds, int offset, int count, long totalSize) {
    super(null, label);
    this.objectIds = objectIds;
    this.offset = offset;
    this.count = count;
    this.totalSize = totalSize;
  }

  @Override
  public int childCount() { return count; }

  public final int getCount() { return count; }

  @NotNull @Override
  public Columns getChild(int index) {
    // All count pairs are built together the first time, so later calls only index the cache;
    // index must be in 0..count-1.
    if (objectRefs == null) {
      objectRefs = new IndexPair[count];
      for (int i = count - 1; i >= 0; i--) {
        int o = objectIds[offset + i];
        objectRefs[i] = new IndexPair(o, -1);
      }
    }
    return objectRefs[index];
  }

  protected String describeRange(int offset, int size) {
    // Numbers are one-based: offset 100 and size 50 give "Objects from 101 to 150".
    return "Objects from " + (offset + 1) + " to " + (offset + size);
  }

  public final long getTotalSize() { return totalSize; }

  public DisplayItem newSource() {
    return new ObjectRangeSource(this);
  }

}
