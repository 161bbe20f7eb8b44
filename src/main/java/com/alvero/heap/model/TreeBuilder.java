/*
 * Finds, for a set of start objects, reference paths that reach objects in dominatedBy lying
 * outside the start set, and folds them into trees of class nodes. buildTrees runs a breadth-first
 * search outward from the start objects, with predecessors recording how each object was reached
 * (-1 marks a start object, 0 unvisited). Each hit calls addPath, which walks predecessors back to
 * a start object and adds one node per step, nearest step first, so tree roots stand for the
 * objects just before the hit. Siblings equal in class and flag are shared, merging common paths.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.snapshot.BitIterator;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class TreeBuilder {

  @NotNull
  public static ArrayList<ClassTreeNode> buildTrees(@NotNull SnapshotObject objects, @NotNull SnapshotObject dominatedBy, @NotNull HeapSnapshot snapshot) {
    if (objects == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (dominatedBy == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    int[] predecessors = new int[snapshot.getObjectCount()];
    IntArrayValue a = new IntArrayValue();
    IntArrayValue b = new IntArrayValue();

    BitIterator iter = objects.iterator();
    while (iter.advance()) {
      int index = iter.getCurrent();
      a.add(index);
      predecessors[index] = -1;
    }

    ArrayList<ClassTreeNode> result = new ArrayList<ClassTreeNode>();

    while (true) {
      b.clear();

      boolean finished = true;

      int totalNodes = a.size();
      for (int i = totalNodes - 1; i >= 0; --i) {
        int s = a.get(i);

        int refCount = snapshot.getRefCount(s);
        for (int j = 0; j < refCount; j++) {
          int t = snapshot.getReference(s, j);
          if (t == 0)
            continue;

          int predecessor = predecessors[t];
          boolean connectsToMask = dominatedBy.contains(t);

          // On a hit, s's remaining references are not scanned, and a hit object with no earlier
          // predecessor keeps s, so it is not queued afterwards.
          if (connectsToMask && !objects.contains(t)) {
            predecessors[t] = s;
            addPath(snapshot, t, predecessors, result);
            if (predecessor != 0)
              predecessors[t] = predecessor;
            break;
          }

          if (predecessor == 0) {
            b.add(t);
            finished = false;
            predecessors[t] = s;
          }
        }
      }

      if (finished)
        break;

      IntArrayValue t = a;
      a = b;
      b = t;
    }

    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }


  private static void addPath(@NotNull HeapSnapshot snapshot, int objIndex, @NotNull int[] predecessors, @NotNull ArrayList<ClassTreeNode> result) {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (predecessors == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    if (result == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    // For start A referring to B referring to hit T, predecessors give T to B to A to -1, so B
    // becomes a top-level node with A as its child.
    int child = objIndex;
    ArrayList<ClassTreeNode> curNodes = result;
    while (child != -1) {
      int parent = predecessors[child];
      if (parent == -1) {
        break;
      }
      // Class objects are looked up by their own index and other objects by their dominator's
      // index; the flag records which.
      boolean isClass = snapshot.isClassObject(parent);
      ClassName className = snapshot.getClass(isClass ? parent : snapshot.getDominator(parent)).getNode();
      ClassTreeNode childNode = new ClassTreeNode(className, isClass);
      int index = curNodes.indexOf(childNode);
      if (index != -1) {
        childNode = curNodes.get(index);
      } else {
        curNodes.add(childNode);
      }
      child = parent;
      curNodes = childNode.children;
    }
  }
}
