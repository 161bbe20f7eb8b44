/*
 * Holds one stack row for StackTracePanel: rebuild passes label and stackTraceId to ThreadNode2,
 * and depth with refs, which may be null, to buildStackFrames.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.RootReference;

import java.util.ArrayList;

class StackEntry {
  final String label;
  final int stackTraceId;
  final int depth;
  final ArrayList<RootReference> refs;

  public StackEntry(String title, int stackTraceId, int depth,
                    ArrayList<RootReference> rootRefs) {
    this.label = title;
    this.stackTraceId = stackTraceId;
    this.depth = depth;
    this.refs = rootRefs;
  }
}
