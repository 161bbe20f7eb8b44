/*
 * Static helpers that select objects from a snapshot set by their dominator. getDominatedSet fills
 * a fresh set with either the members whose dominator is exactly the given id, or the members
 * whose dominator lies in the set produced by getDominatedNodes. That set holds the root ids from
 * which reachesViaDominators reaches the given id through super indexes and reference indexes.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public final class DominatorSets {
  @NotNull
  public static SnapshotObject getDominatedSet(@NotNull SnapshotObject set, boolean some, int dominatorId) {
    SnapshotObject result = set.getSnapshot().newObjectSet();
    addDominatedSet(set, result, some, dominatorId);
    return result;
  }

  private static void addDominatedSet(@NotNull SnapshotObject set, @NotNull SnapshotObject result, boolean some, int dominatorId) {
    HeapSnapshot snapshot = set.getSnapshot();
    // The temporary set from getDominatedNodes is released once the scan ends, so it must not
    // escape this branch.
    if (some) {
      SnapshotObject dominated = getDominatedNodes(snapshot, dominatorId);
      BitIterator it = set.bitIterator();
      while (it.advance()) {
        int id = it.getCurrent();
        if (dominated.contains(snapshot.getDominator(id))) {
          result.add(id);
        }
      }
      snapshot.releaseSet(dominated);
    }
    else {
      BitIterator it = set.bitIterator();
      while (it.advance()) {
        int id = it.getCurrent();
        if (snapshot.getDominator(id) == dominatorId) {
          result.add(id);
        }
      }
    }
  }

  public static SnapshotObject getDominatedNodes(HeapSnapshot snapshot, int dominatorId) {
    SnapshotObject result = snapshot.newObjectSet();
    int[] ids = snapshot.getRootIds();
    for (int id: ids) {
      if (reachesViaDominators(snapshot, id, dominatorId)) {
        result.add(id);
      }
    }
    return result;
  }

  public static boolean isDominatedBy(@NotNull HeapSnapshot snapshot, int id, int dominatorId) {
    // Zero ids are rejected through Asserts.fail.
    if (id == 0) {
      Asserts.fail();
    }
    if (dominatorId == 0) {
      Asserts.fail();
    }
    // The walk starts at the dominator of id, not id itself, so the result is true when that
    // dominator equals dominatorId or reaches it.
    return reachesViaDominators(snapshot, snapshot.getDominator(id), dominatorId);
  }

  // walks the super index and the interfaces recursively
  public static boolean reachesViaDominators(HeapSnapshot snapshot, int id, int dominatorId) {
    if (id == dominatorId) {
      return true;
    }
    ClassDescriptor descriptor = snapshot.getClass(id);
    int superIndex = descriptor.getSuperIndex();
    if (superIndex != 0 && reachesViaDominators(snapshot, superIndex, dominatorId)) {
      return true;
    }
    // References are tried from the last index down; the first path that reaches dominatorId ends
    // the search.
    for (int i = descriptor.getReferenceCount() - 1; i >= 0; i--) {
      int interfaceIndex = descriptor.getReferenceIndex(i);
      if (reachesViaDominators(snapshot, interfaceIndex, dominatorId)) {
        return true;
      }
    }
    return false;
  }
}
