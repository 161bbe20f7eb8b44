/*
 * Frames are int ids whose parent, first child and next sibling come from the snapshot, and
 * CallFrame.isValid ends each chain. collectReachable replaces each marked child, depth first,
 * with its own children. findOuterAncestor climbs past marked parents.
 */
package com.alvero.ui;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.collections.IntArrayValue;

/**
 * Walks the call tree past filtered frames: a frame marked by the filter stands for its own
 * children, so the filtered view shows them in its place.
 */
public final class ReachableObjects {
  private ReachableObjects() {
  }

  /**
   * The children of the frame, in order; a marked child is replaced by what it reaches. With null
   * marks these are the plain children.
   */
  public static int[] collectReachable(int frameId, SnapshotDatabase snapshot, EventRef marks) {
    IntArrayValue result = new IntArrayValue();
    collectInto(frameId, snapshot, marks, result);
    return result.toArray();
  }

  private static void collectInto(int frameId, SnapshotDatabase snapshot, EventRef marks, IntArrayValue result) {
    // With children A, a marked B holding B1 and B2, and C, the result is A, B1, B2, C.
    for (int child = snapshot.getFrameFirstChild(frameId); CallFrame.isValid(child); child = snapshot.getFrameNextSibling(child)) {
      if (EventRef.matchesRow(marks, child)) {
        collectInto(child, snapshot, marks, result);
      } else {
        result.add(child);
      }
    }
  }

  /**
   * The frame's parent, passing over marked ancestors; an invalid frame when the root is reached.
   */
  public static int findOuterAncestor(int frameId, EventRef marks, SnapshotDatabase snapshot) {
    int parent = snapshot.getFrameParent(frameId);
    // The loop ends at the first unmarked parent, or at an invalid id once it passes the root.
    while (CallFrame.isValid(parent) && EventRef.matchesRow(marks, parent)) {
      parent = snapshot.getFrameParent(parent);
    }
    return parent;
  }
}
