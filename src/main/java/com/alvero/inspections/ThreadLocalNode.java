/*
 * Result row for one thread local object. Its label is a regular-object icon, a small gap and the
 * class name. It records the object's index, which the paths view roots at, and the length of
 * listRank, which the Variables column shows and sorts by.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.Icons;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.Formats;

final class ThreadLocalNode extends ChunkEntry {
  final int length;
  final int objectIndex;

  public ThreadLocalNode(HeapSnapshot heap, int nodeIndex, int[] listRank, long wasteSize) {
    super(buildNodeInfo(heap, nodeIndex), listRank, wasteSize, heap.getClassOfObject(nodeIndex).getNode().getName());
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (listRank == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.length = listRank.length;
    this.objectIndex = nodeIndex;
  }

  @Override
  protected String describeRange(int source, int count) {
    // Range labels count objects, with count formatted under the unit "object"; source is ignored.
    return Formats.formatCountWithUnit(count, "object");
  }

  @NotNull
  private static RichTextBuilder buildNodeInfo(HeapSnapshot heap, int nodeIndex) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    RichTextBuilder result = new RichTextBuilder();

    ClassDescriptor regularObjectIcon = heap.getClassOfObject(nodeIndex);
    result.addIcon(Icons.regularObject);
    result.addGap(Spacing.small);
    result.appendText(regularObjectIcon.getName());
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
