/*
 * Sizes are sums of heap.getShallowSize over set members. Retained sets come from two marking
 * passes from the GC roots: one over everything, and one that refuses to enter the given set.
 * Temporary sets come from heap.newObjectSet or heap.copySet, and each is handed back through
 * heap.releaseSet once its size or count has been read. The reachable set is only read here,
 * through isEmpty and copySet, and is never modified.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;
import com.alvero.util.PortHolder;

import java.util.Arrays;

/**
 * Shallow and retained sizes of object sets. The objects a set retains are those that the GC
 * roots reach only through the set; together with the set they make its retained set.
 */
public final class SizeCalculator {
  private final HeapSnapshot heap;
  /**
   * Every object reachable from the GC roots, once the dominator computation has filled it.
   */
  private final SnapshotObject reachable;

  public SizeCalculator(HeapSnapshot heap, SnapshotObject reachable) {
    this.heap = heap;
    this.reachable = reachable;
  }

  public long getSize(SnapshotObject objects) {
    long size = 0;
    for (BitIterator it = objects.iterator(); it.advance(); ) {
      size += heap.getShallowSize(it.getCurrent());
    }
    return size;
  }

  public long getRetainedSize(SnapshotObject objects) {
    // The retained set contains the given objects themselves, so their own shallow sizes are part
    // of the total.
    SnapshotObject retained = copyInstances(objects);
    long size = getSize(retained);
    heap.releaseSet(retained);
    return size;
  }

  public long getRetainedSize(int[] ids) {
    SnapshotObject objects = heap.newObjectSet();
    objects.setAll(ids);
    long size = getRetainedSize(objects);
    heap.releaseSet(objects);
    return size;
  }

  /**
   * The greatest depth to a GC root among the objects; 0 for an empty set.
   */
  public long computeMaxDepth(SnapshotObject objects) {
    long max = 0;
    for (BitIterator it = objects.iterator(); it.advance(); ) {
      max = Math.max(max, heap.getDepthToGcRoot(it.getCurrent()));
    }
    return max;
  }

  /**
   * The retained size; holder receives the number of objects in the retained set.
   */
  public long getSize(SnapshotObject objects, PortHolder holder) {
    SnapshotObject retained = copyInstances(objects);
    long size = getSize(retained);
    holder.set(retained.count());
    heap.releaseSet(retained);
    return size;
  }

  /**
   * A new set with the objects and everything they retain. The caller releases it.
   */
  public SnapshotObject copyInstances(SnapshotObject objects) {
    SnapshotObject all;
    // While reachable is still empty, every call repeats a full marking pass from the roots
    // instead of copying the set.
    if (reachable.isEmpty()) {
      all = heap.newObjectSet();
      mark(all, null);
    } else {
      all = heap.copySet(reachable);
    }
    SnapshotObject kept = heap.newObjectSet();
    // kept holds what the roots reach without ever entering the given objects; whatever else was
    // reachable is held only through them.
    mark(kept, objects);
    // For roots R -> A -> B and R -> C -> B with objects {A}: all is {R, A, B, C} and kept is {R,
    // C, B}, so the result is {A}. With objects {A, C}, kept is {R} and the result is {A, B, C}.
    all.subtract(kept);
    // The union adds the given objects even when they are unreachable, since the subtraction only
    // removes marked objects.
    all.union(objects);
    heap.releaseSet(kept);
    return all;
  }

  /**
   * Marks what the GC roots reach without passing through an object of the excluded set.
   */
  private void mark(SnapshotObject marked, SnapshotObject excluded) {
    // An explicit stack that doubles when full replaces recursion, so deep reference chains cannot
    // overflow the thread stack.
    int[] stack = new int[1024];
    int size = 0;
    for (int root : heap.getSortedRoots()) {
      // A root is marked before it is pushed, so a root listed twice is pushed only once.
      if (excluded != null && excluded.get(root) || marked.get(root)) continue;
      marked.set(root);
      if (size == stack.length) stack = Arrays.copyOf(stack, size * 2);
      stack[size++] = root;
    }
    while (size > 0) {
      int id = stack[--size];
      int count = heap.getRefCount(id);
      for (int i = 0; i < count; i++) {
        int target = heap.getReference(id, i);
        // Targets of 0 or less are skipped as null slots, and the marked check stops cycles from
        // looping.
        if (target <= 0 || marked.get(target) || excluded != null && excluded.get(target)) continue;
        marked.set(target);
        if (size == stack.length) stack = Arrays.copyOf(stack, size * 2);
        stack[size++] = target;
      }
    }
  }
}
