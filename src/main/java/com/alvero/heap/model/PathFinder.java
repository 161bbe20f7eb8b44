/*
 * Searches breadth-first from the objects in from along references, one level at a time, toward
 * any object in to. parentsTable holds each visited object's predecessor: 0 means unvisited and -1
 * marks a start object. Every reference that reaches a target outside from makes recordPath walk
 * the predecessors back and append a chain to paths. The search ends at maxCount paths or when a
 * level queues nothing new. An optional filter can skip whole objects or single reference slots,
 * and recordPath applies the same filter, so the slot indices match.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.snapshot.BitIterator;
import com.alvero.util.Asserts;

import java.util.ArrayList;

public final class PathFinder {

  public static void findDisjointPaths(SnapshotObject from, SnapshotObject to,
                                       ReferenceFilter filter, HeapSnapshot snapshot, int maxCount,
                                       ArrayList<IndexPair> paths) {
    if (from == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (to == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (paths == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    if (!paths.isEmpty()) Asserts.fail();
    if (maxCount <= 0) Asserts.fail();
    // Indexed by object index. A reference value of 0 is skipped below, so 0 can serve as the
    // unvisited marker.
    int[] parentsTable = new int[snapshot.getObjectCount()];
    IntArrayValue cur = new IntArrayValue(), next = new IntArrayValue();

    {
      BitIterator i = from.iterator();
      while (i.advance()) {
        int cookie = i.getCurrent();
        cur.add(cookie);
        parentsTable[cookie] = -1; // marks the start objects as visited
      }
    }

    search:
    while (true) {
      next.clear();
      boolean noNextIndexes = true;
      for (int i = cur.size() - 1; i >= 0; i--) {
        int idx = cur.get(i);
        if (filter == null || filter.acceptsNode(idx)) {
          int refCount = snapshot.getRefCount(idx);
          for (int j = 0; j < refCount; j++) {
            int next_ = snapshot.getReference(idx, j);
            if (next_ == 0) {
              continue;
            }
            if (filter != null && !filter.acceptsEdge(idx, j)) {
              continue;
            }
            int prevParent = parentsTable[next_];
            // The parent is set to idx only so that recordPath follows this exact edge. If the
            // target was already visited, its earlier predecessor is put back afterwards so other
            // paths keep their shape.
            if (to.get(next_) && !from.get(next_)) {
              parentsTable[next_] = idx;
              recordPath(filter, snapshot, from, next_, parentsTable, paths);
              if (paths.size() == maxCount) {
                break search;
              }
              if (prevParent != 0) {
                parentsTable[next_] = prevParent;
              }
              // Ends the scan of idx after one hit, so its remaining references are neither
              // checked nor queued from it.
              break;
            }
            // Only unvisited objects are queued, so each object enters at most one level.
            if (prevParent == 0) {
              next.add(next_);
              noNextIndexes = false;
              parentsTable[next_] = idx;
            }
          }
        }
      }
      // No new object was queued at this level, so the reachable area is exhausted.
      if (noNextIndexes) {
        break;
      }
      IntArrayValue tmp = cur;
      cur = next;
      next = tmp;
    }
  } // end of findDisjointPaths

  /**
   * Follows the parent links from the target index back to a start object and
   * records the path as a chain of nodes, each holding the index of the
   * reference that leads to the previous node.
   */
  private static void recordPath(ReferenceFilter filter, HeapSnapshot snapshot,
                                 SnapshotObject from, int targetIndex, int[] parents,
                                 ArrayList<IndexPair> paths) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (from == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (parents == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (paths == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    // The target node gets edge index -1, since no reference leads on from it.
    ParentLinkedNode tail = new ParentLinkedNode(targetIndex, -1);
    paths.add(tail);
    int cookie = targetIndex;
    while (cookie != -1) {
      int parent = parents[cookie];
      // Start objects have parent -1, which ends the walk and adds no node for that step.
      if (parent != -1) {
        int k = -1;
        int cur = tail.getSource();
        int refCount = snapshot.getRefCount(parent);
        // Finds the first accepted slot of parent that points at the current node.
        for (int j = 0; j < refCount; j++) {
          int next = snapshot.getReference(parent, j);
          if (next == 0) {
            continue;
          }
          if (filter != null && !filter.acceptsEdge(parent, j)) {
            continue;
          }
          if (cur == next) {
            k = j;
            break;
          }
        }
        if (k == -1) {
          Asserts.fail();
        }
        ParentLinkedNode newNode = new ParentLinkedNode(parent, k);
        tail.setParent(newNode);
        tail = newNode;
      }
      cookie = parent;
    }
    // The chain must end at an object of from.
    if (!from.get(tail.getSource())) {
      Asserts.fail();
    }
  } // end of recordPath
}
